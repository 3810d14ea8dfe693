#!/usr/bin/env bash
# Puts the aars' classes on the classpath and builds R and the resource apk with aapt.
# Runs from Maven (generate-sources) with the project as working directory.
set -euo pipefail
framework=$1
target=target
mkdir -p $target/aar $target/classes $target/generated-sources/r $target/test-classes/com/android/tools
resdirs=()
packages=()
for aar in $target/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$target/aar/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d $target/classes
  fi
  [ -d "$dir/res" ] && resdirs+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
# the test runner's androidx.test monitor goes on the test classpath only (surefire)
unzip -q -o $target/test-aars/monitor-1.8.0.aar classes.jar -d $target/test-aars
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
  -M src/main/AndroidManifest.xml -S src/main/res "${resdirs[@]}" "${assets[@]}" \
  -I "$framework" -J $target/generated-sources/r -F $target/resources.ap_
base=$(pwd)
cat > $target/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$base/$target/resources.ap_
android_custom_package=com.tormetor.mywordlist.free
android_merged_assets=$base/src/main/assets
PROPS
