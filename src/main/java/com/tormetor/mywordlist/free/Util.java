/*
 * Static helpers shared across the app: spaced repetition and word status constants, lookup
 * addresses for a search word, and HTML pages for definitions, flashcards and notes whose colours
 * follow MyApp.darkMode. It also parses and formats dates and builds the day, week and month lists
 * used for period views. The HTML builders all take their head styles from getImageStyleTag. The
 * note and flashcard builders also pass through replaceImageLinks, so images end up outside text
 * paragraphs. Week and month keys are strings laid out as "yyyy-NN": the year is read from
 * characters 0–3 and the number from characters 5–6 (substring(5,7)), so callers must pass exactly
 * that layout.
 */
package com.tormetor.mywordlist.free;

import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Util {


    /**
     * Day counts for the four spaced repetition levels. Like the other constants here, they are
     * public and not final, so any code can reassign them.
     */
    public static int WORD_SPACED_REP_LEVEL_1_DAYS = 1;
    public static int WORD_SPACED_REP_LEVEL_2_DAYS = 3;
    public static int WORD_SPACED_REP_LEVEL_3_DAYS = 7;
    public static int WORD_SPACED_REP_LEVEL_4_DAYS = 30;

    /**
     * Display labels for the four word status codes declared just below, in the same order.
     */
    public static String WORD_STATUS_NEW_STR = "Level 1";
    public static String WORD_STATUS_LEARNING_STR = "Level 2";
    public static String WORD_STATUS_ADVANCED_STR = "Level 3";
    public static String WORD_STATUS_MASTERED_STR = "Mastered";

    public static int WORD_STATUS_NEW = 1;
    public static int WORD_STATUS_LEARNING = 2;
    public static int WORD_STATUS_ADVANCED = 3;
    public static int WORD_STATUS_MASTERED = 4;

    public static int WORD_SPACED_REP_LEVEL_1 = 1;
    public static int WORD_SPACED_REP_LEVEL_2 = 2;
    public static int WORD_SPACED_REP_LEVEL_3 = 3;
    public static int WORD_SPACED_REP_LEVEL_4 = 4;
    private static String TAG="MWL";
    public static boolean flag;

    /**
     * The date and time patterns come from android.text.format.DateFormat, so they follow the
     * device's locale and its 12/24-hour setting. With time shown, the two parts are joined by
     * three spaces.
     */
    public static String formatDate(Date _dDateTime, Context mContext, boolean _bShowTime) {
        String sDateTime;
        DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(mContext);
        DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(mContext);
        if (_bShowTime) {
            sDateTime = dateFormat.format(_dDateTime) + "   " + timeFormat.format(_dDateTime);
        } else {
            sDateTime = dateFormat.format(_dDateTime);
        }
        return sDateTime;
    }
    /**
     * Maps a button id to a template in which {0} marks the word. Ids with no case keep the empty
     * template, so the result is an empty string. The translate case can return null, so callers
     * must check for it.
     */
    public static String getURL(int _actionId, String _sSearchWord, Context _context) {
        String sURL = "";
        switch (_actionId) {
            case R.id.btnGoGoogleImages:
                sURL = "https://www.google.com/search?q={0}+meaning&safe=active&source=lnms&tbm=isch&sa=X";
                break;
            case R.id.btnLyrics:
                sURL = "https://www.lyrics.com/lyrics/{0}";
                break;
            case R.id.btn_google_translate:
            // No target language is set yet, so the user gets a short toast and the method returns
            // null before any encoding.
            if(MyApp.getInstance().getLanguageCode()==null){
                Toast.makeText(_context, "Select the language to translate in Settings first. ", Toast.LENGTH_SHORT).show();
                return null;
            }
            // The source language is fixed as English in the path; the target comes from the app's
            // settings.
            sURL = "https://translate.google.com/#en/" + MyApp.getInstance().getLanguageCode()+"/{0}";
                 break;
            case R.id.btnMerriamWebster:
                sURL = "http://www.merriam-webster.com/dictionary/{0}";
                break;
                case R.id.btnGoGoogleDefinition:
                sURL = "https://www.google.com/search?q=define+{0}&safe=active&source=lnms";
                break;
            case R.id.btnGoUrbanDictionary:
                sURL = "http://www.urbandictionary.com/define.php?term={0}";
                break;
            case R.id.btnGoForvo:
                sURL = "https://forvo.com/search/{0}";
                break;
            case R.id.btnGoGoogleVideos:
                sURL = "https://www.google.com/search?q={0}&safe=active&tbm=vid&source=lnms&sa=X";
                break;
            case R.id.btnGoTenor:
                sURL = "https://tenor.com/search/{0}-gifs";
                break;
            case R.id.btnGoGiphy:
                sURL = "https://giphy.com/search/{0}";
                break;
            case R.id.btnGoShutterstock:
                sURL = "http://footage.shutterstock.com/search/?searchterm={0}&lang=en&language=en&search_source=footage&safesearch=1";
                break;
            case R.id.btnGoWikipedia:
                sURL = "https://en.wikipedia.org/wiki/{0}";
                break;
            case R.id.btnGoBingImage:
                sURL = "https://www.bing.com/images/search?q={0}+meaning&qs=n&form=QBIDMH&sp=-1&pq={0}&sc=8-6&first=1&tsc=ImageHoverTitle";
                break;
            case R.id.btnGoCartoonStock:
                sURL = "https://www.cartoonstock.com/sitesearch.asp?categories=All+Categories&artists=All+Artists&mainArchive=mainArchive&newsCartoon=newsCartoon&vintage=vintage&searchBoxButton=SEARCH&ANDkeyword={0}";
                break;
            case R.id.btnGoVocabulary:
                sURL = "https://www.vocabulary.com/dictionary/{0}";
                break;
            case R.id.btnGoYarn:
                sURL = "https://getyarn.io/yarn-find?text={0}";
                break;
            case R.id.btnGoYouglish:
                sURL = "https://youglish.com/search/{0}";


        }
        // Every {0} is replaced, so a template holding it twice gets both filled. Uri.encode
        // percent-encodes the word, e.g. "ice cream" becomes "ice%20cream".
        sURL = sURL.replace("{0}", Uri.encode(_sSearchWord));
        return sURL;
    }

    public static String convertTextToDefinitionsHtml(String word) {
        String sHtmlBody="";
        if(MyApp.darkMode)
        {
            sHtmlBody = "<html><head><style type=\"text/css\">" +
                    "body{color:#ECEFF1;} a{color:#40C4FF; text-decoration:none; }" +
                    "</style>" + getImageStyleTag(MyApp.notesSmallImage) + "</head>" +
                    "<body>" + word + "<script>function appendText(extraStr) {" +
                    "document.getElementsByTagName('body')[0].innerHTML =  document.getElementsByTagName('body')[0].innerHTML + extraStr;" +
                    "}</script></body></html>";
        }
        else
        {
            sHtmlBody = "<html><head><style type=\"text/css\">" +
                    "body{color:#424242;} a{color:#01579B; text-decoration:none; }" +
                    "</style>" + getImageStyleTag(MyApp.notesSmallImage) + "</head>" +
                    "<body>" + word + "<script>function appendText(extraStr) {" +
                    "document.getElementsByTagName('body')[0].innerHTML =  document.getElementsByTagName('body')[0].innerHTML + extraStr;" +
                    "}</script></body></html>";
        }
        String link="";
        // Text between \u0082 and \u0083 markers becomes a hyperlink
        while(sHtmlBody.indexOf("\u0082")> 0 && sHtmlBody.indexOf("\u0082") > 0 && sHtmlBody.indexOf("\u0083") > 0)
        {

            link = sHtmlBody.substring(sHtmlBody.indexOf("\u0082")+1, sHtmlBody.indexOf("\u0083"));
            sHtmlBody = sHtmlBody.replace("\u0082" + link  + "\u0083", "<a href=\""+link+"\">" + link + "</a>");
        }
        sHtmlBody = sHtmlBody.replaceAll("\u0080","<br><i>Part or all of this entry has been imported from the 1913 edition of Webster’s Dictionary.</i>");
       return sHtmlBody;
    }

    /**
     * Flashcard version of the definition page. It has no appendText script, and its image width
     * comes from the flashcard setting. The whole page then goes through replaceImageLinks, so
     * images sit outside paragraphs.
     */
    public static String convertTextToDefinitionsHtmlForFlashCard(String word) {
        String sHtmlBody;
        if(MyApp.darkMode)
        {
            sHtmlBody = "<html><head><style type=\"text/css\">" +
                    "body{color:#ECEFF1;} a{color:#40C4FF; text-decoration:none; }" +
                    "</style>" + getImageStyleTag(MyApp.getInstance().getFlashcardsSmallImages()) + "</head>" +
                    "<body>" + word + "</body></html>";
        }
        else
        {
            sHtmlBody = "<html><head><style type=\"text/css\">" +
                    "body{color:#424242;} a{color:#01579B; text-decoration:none; }" +
                    "</style>" + getImageStyleTag(MyApp.getInstance().getFlashcardsSmallImages()) + "</head>" +
                    "<body>" + word + "</body></html>";
        }
        sHtmlBody = replaceImageLinks(sHtmlBody);
        return sHtmlBody;
    }

    /**
     * Image tags are split out of paragraphs first, then line breaks become <br>. With _bAddBody
     * false, an HTML fragment is returned. The image style tag is added only when both flags are
     * true.
     */
    public static String convertTextToHtmlForNotes(String word, boolean _bAddBody, boolean _bAddImageStyleTag) {
        String sHtmlBody = replaceImageLinks(word);
        // "\r\n" is handled before "\n". The other order would leave a stray \r in front of each
        // <br>.
        sHtmlBody =   sHtmlBody.replaceAll("\r\n","<br>");
        sHtmlBody =   sHtmlBody.replaceAll("\n","<br>");
        if(_bAddBody){
            sHtmlBody = "<html><head>" + (_bAddImageStyleTag? getImageStyleTag(MyApp.notesSmallImage):  "") + "</head>" +
                    "<body>" + sHtmlBody + "</body></html>";
        }
        return sHtmlBody;
    }

    /**
     * Each <img ...> tag (matched lazily, up to its first '>') becomes "</p>tag<p>", and the whole
     * string is wrapped in one <p>…</p>. Text therefore lands in left-aligned paragraphs while
     * images are centred by the body rule. Example: "a<img x>b" gives "<p>a</p><img x><p>b</p>". A
     * lone "<img x>" first becomes "<p></p><img x><p></p>", and removing the empty pairs leaves
     * "<img x>".
     */
    private static String replaceImageLinks(String word) {
        Log.d(TAG, "replaceImageLinks: " );
        Pattern p = Pattern.compile("<img.*?>", Pattern.CASE_INSENSITIVE);
        Matcher m = p.matcher(word);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String sMatch = word.substring(m.start(), m.end());
            Log.d(TAG, "replaceImageLinks: match " + sMatch );
                // The tag is quoted, so a $ or backslash in it stays as it is.
                m.appendReplacement(sb, Matcher.quoteReplacement("</p>" + sMatch + "<p>"));
        }
        m.appendTail(sb);
        Log.d(TAG, "replaceImageLinks: sb" + sb.toString());
        sb = new StringBuffer("<p>" + sb + "</p>");
        return sb.toString().replace("<p></p>","");

    }
    /**
     * The replacement string is \\' , which yields a backslash before each quote, so don't becomes
     * don\'t. This is the form a single-quoted JavaScript string needs.
     */
    public static String escapeSingleQuotes(String text) {
        return text.replaceAll("'", "\\\\'");
    }

    /**
     * Small images get at most 49% width plus 0.5% margin on each side, 50% per image, so two fit
     * on a line. Large images get 99% and stand one per line. The p rule keeps text left-aligned
     * while the body centres images.
     */
    private static String getImageStyleTag(boolean _bIsSmall) {

        String sImageStyle;
        if(MyApp.darkMode) {
            sImageStyle = "<style type=\"text/css\">body{color:#ECEFF1; text-align:center; }  p {text-align:left;}  a{color:#40C4FF; text-decoration:none; }";
        } else {
            sImageStyle = "<style type=\"text/css\">body{color:#424242; text-align:center; }  p {text-align:left;}  a{color:#01579B; text-decoration:none; }";
        }
        if(_bIsSmall){
            sImageStyle += "img{display: inline-block; height: auto; max-width: 49%; margin:0.5%; }  ";

        }else{
            sImageStyle += "img{display: inline-block; height: auto; max-width: 99%; margin:0.5%; }";
        }
        sImageStyle += "</style>";
        return sImageStyle;
    }

    /**
     * Tries the "yyyy-MM-dd HH:mm:ss" form first and falls back to "MM/dd/yyyy HH:mm". Null, blank
     * or unparsable input gives null. Both formats use the default locale and time zone.
     */
    public static Date convertStringToDate(String _dt){
        SimpleDateFormat sdf = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat sdfOld = new SimpleDateFormat ("MM/dd/yyyy HH:mm");
        if(_dt==null){
            return null;
        }
        try {
        if(_dt.trim().equals("")){
            return null;
        }
            return sdf.parse(_dt);
        } catch (Exception ex) {
            try {
                return sdfOld.parse(_dt);
            } catch (Exception ex2) {
                return null;
            }
        }
     }

    /**
     * Returns null for null, blank or non-numeric input. Integer.parseInt does not trim, so " 5"
     * also yields null rather than 5.
     */
    public static Integer  convertStringToInteger(String _i){
        if(_i==null){
            return null;
        }
        try {
            if(_i.trim().equals("")){
                return null;
            }
            return Integer.parseInt(_i);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * The read before the loop plus one count per later read gives the number of lines. For
     * "a\nb", the loop reads "b" (count 1) and then null (count 2). An empty stream returns 0, and
     * any I/O error also returns 0.
     */
    public static int getLineCount(InputStream inputStream) {
        String line = "";
        int lineCount=0;
        try{
            InputStreamReader inputStreamReader = new InputStreamReader(inputStream, StandardCharsets.UTF_8);
            BufferedReader reader = new BufferedReader(inputStreamReader);
            try {
                line = reader.readLine();
                while (line != null){
                    line = reader.readLine();
                    lineCount++;
                }
                return lineCount;
            } catch (IOException e) {
                reader.close();
                e.printStackTrace();
                return 0;
            }
    }catch ( Exception e){
            e.printStackTrace();
    }
        return 0;
 }

    /**
     * String.split drops trailing empty strings, so "a\nb\n" counts 2. An empty string still
     * counts 1, because splitting "" yields one element.
     */
    public static int getLineCount(String str){
        String[] lines = str.split("\r\n|\r|\n");
        return  lines.length;
    }
    /**
     * Colours and bolds characters start up to end-1 (end exclusive). If setSpan rejects the
     * indices, the exception is swallowed and the text comes back unstyled.
     */
    public static SpannableStringBuilder highlightWords(String text, int start, int end, int color) {

        SpannableStringBuilder s = new SpannableStringBuilder(text);
        try {
            s.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            s.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        catch(Exception ex) {

        }
        return s;
    }

    /**
     * Each keyword is matched as a whole word, ignoring case, and each match is coloured and
     * bolded. \b needs word characters at the keyword's edges. An exception stops the remaining
     * keywords but keeps the spans already set.
     */
    public  static SpannableStringBuilder highlightWords(int color, String text, List<String> keywords) {

        SpannableStringBuilder sb = new SpannableStringBuilder(text);
        if (keywords != null) {
            try {
                for (String word : keywords) {
                    // The keyword is quoted, so it matches as plain text.
                    Pattern p = Pattern.compile("\\b" + Pattern.quote(word) + "\\b", Pattern.CASE_INSENSITIVE);
                    Matcher m = p.matcher(text);
                    while (m.find()) {
                            sb.setSpan(new ForegroundColorSpan(color), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        sb.setSpan(new StyleSpan(Typeface.BOLD), m.start(), m.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
            } catch (Exception ex) {

            }
        }
        return sb;
    }

    /**
     * Works line by line. Lines shorter than two characters, and lines holding any '<' or '>', are
     * left untouched, so markup is never rewritten. A match is replaced by the keyword as written
     * in the list; in light mode, keyword "run" on "Run fast" gives "<b><span
     * style='color:#01579B'>run</span></b> fast". Every output line ends in "\n".
     */
    public static String highlightWordsHTML(String sHtmlString, List<String> keywords) {

        StringBuilder s = new StringBuilder();
        try {

            if (keywords != null) {
                Log.d(TAG, "highlightWordsHTML: inflections" + keywords.toString());
                Scanner scanner = new Scanner (sHtmlString);
                while(scanner.hasNextLine())
                {
                    String line = scanner.nextLine();
                    if(line.length()>1) {
                        for (String word : keywords) {
                            String sWord = "\\b(?i)" + Pattern.quote(word) + "\\b";
                            if(line.contains("<") || line.contains(">")){
                                continue;
                            }
                            String color = MyApp.darkMode? "#40C4FF" : "#01579B";
                            line = line.replaceAll(sWord, Matcher.quoteReplacement("<b><span style='color:" + color + "'>" + word + "</span></b>"));
                        }
                    }
                    s.append(line).append("\n");
                }
                scanner.close();
            }
            // With null keywords, or after an exception, the input is returned as it is.
            if (keywords != null) return s.toString();
        }
        catch(Exception ex) {

        }
        return sHtmlString;
    }



    /**
     * An existing target is deleted first. If that deletion fails, false is returned and the
     * source is not renamed.
     */
    public static boolean renameFile(File from, File to)
    {
        if(to.exists())
           if (!to.delete())
            return false;
        return from.renameTo(to);
    }

    /**
     * getActiveNetworkInfo gives null when no network is active, which counts as unavailable.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }


    public static List<Date> getDaysBetweenDatesDesc(Date startdate, Date enddate)
    {
        List<Date> dates = new ArrayList<Date>();
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(startdate);
        // Starts at startdate and walks back a day at a time while still on a later day than
        // enddate; enddate is appended last, so startdate must not precede it.
        DateFormat day = new SimpleDateFormat("yyyyMMdd", Locale.US);
        // Comparing days as "yyyyMMdd" text stops as soon as the calendar reaches enddate's
        // calendar day, even at a later hour, so that day is not added twice. From day 3 at 10:00
        // back to day 1 at 08:00, the list is day 3 10:00, day 2 10:00, then enddate. If startdate
        // is earlier than enddate, the list holds only enddate.
        while (calendar.getTime().after(enddate) && !day.format(calendar.getTime()).equals(day.format(enddate)))
        {
            Date result = calendar.getTime();
            dates.add(result);
            calendar.add(Calendar.DATE, -1);
        }
        dates.add(enddate);
        return dates;
    }

    /**
     * Steps forward by whole days from startdate, keeping its time of day. enddate's day is
     * included only if that time is not later than enddate's. From day 1 at 10:00 to day 3 at
     * 08:00, the list is days 1 and 2. A startdate after enddate gives an empty list.
     */
    public static List<Date> getDaysBetweenDates(Date startdate, Date enddate)
    {
        List<Date> dates = new ArrayList<Date>();
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(startdate);
        while (calendar.getTime().before(enddate) || calendar.getTime().equals(enddate))
        {
            Date result = calendar.getTime();
            dates.add(result);
            calendar.add(Calendar.DATE, 1);
        }
        return dates;
    }

    /**
     * Lists week keys from startDate to finishDate in ascending order, each paired with a
     * short-format display date. Week i takes entry i of getAllWeeks. Week 52 uses December 31,
     * because entry 52 falls in the next year.
     */
    public static List<WeekDate> getWeeksBetweenDates(String startDate, String finishDate)  {

        int startYear=Integer.parseInt(startDate.substring(0,4));
        int endYear=Integer.parseInt(finishDate.substring(0,4));
        int startWeek=Integer.parseInt(startDate.substring(5,7));
        int endWeek=Integer.parseInt(finishDate.substring(5,7));
        List<WeekDate> lstWeeks = new ArrayList<>();
        for(int k=startYear;k<=endYear;k++)
        {
            // The last year stops at the requested week; earlier years run to week 52.
            int iEndWeek = k==endYear? endWeek : 52;
            // The first year starts at the requested week; later years start at week 0. A full
            // middle year therefore yields 53 keys, weeks 00 to 52.
            int iStartWeek = k==startYear? startWeek : 0;
            List<Date> lstDateWeek = getAllWeeks(k);
            for(int i=iStartWeek;i<=iEndWeek;i++)
            {
                WeekDate wDate = new WeekDate();
                wDate.weekYear = (k + "-" + String.format(Locale.getDefault(), "%02d", i));
                if(i==52){
                    Calendar cal = Calendar.getInstance();
                    cal.set(k,Calendar.DECEMBER,31);
                    wDate.date = DateFormat.getDateInstance(DateFormat.SHORT).format(cal.getTime());
                } else {
                    wDate.date = DateFormat.getDateInstance(DateFormat.SHORT).format(lstDateWeek.get(i));
                }
                lstWeeks.add(wDate);

            }
        }

        return lstWeeks;
    }

       /**
        * Returns 53 dates: January 7 of the year, then every 7 days after it. Entry 52 is 364 days
        * later, which falls in early January of the next year. The time of day is taken from the
        * current moment.
        */
       public static List<Date> getAllWeeks(int year) {
        List<Date> result = new ArrayList<>();
        Calendar cal = Calendar.getInstance();

        cal.set(year, Calendar.JANUARY, 7);
        for (int i = 0; i <= 52; i++) {
            result.add(cal.getTime());
            cal.add(Calendar.DAY_OF_MONTH, 7);
        }
        return result;
    }

    /**
     * Pairs a "yyyy-NN" week key with the date string shown for it.
     */
    public static class WeekDate{
        public String date;

        public String weekYear;
    }
    /**
     * Counts down from startDate back to endDate, so startDate must be the later period. Years in
     * between run from week 52 down to week 0.
     */
    public static List<String> getWeeksBetweenDatesDesc(String startDate, String endDate)  {

        int startYear=Integer.parseInt(startDate.substring(0,4));
        int endYear=Integer.parseInt(endDate.substring(0,4));
        int startWeek=Integer.parseInt(startDate.substring(5,7));
        int endWeek=Integer.parseInt(endDate.substring(5,7));
        List<String> lstWeeks = new ArrayList<>();


        for(int k=startYear;k>=endYear;k--)
        {
            int iStartWeek = k==startYear? startWeek : 52;
            int iEndWeek = k==endYear? endWeek : 0;

            for(int i=iStartWeek;i>=iEndWeek;i--)
            {
                lstWeeks.add(k + "-" + String.format(Locale.getDefault(), "%02d", i));
            }
        }

        return lstWeeks;
    }
    /**
     * Month keys in ascending order, with years in between covering months 1 to 12. A start in
     * month 11 and an end in month 2 of the next year give 11, 12, 01, 02.
     */
    public static List<String> getMonthsBetweenDates(String startDate, String endDate)  {

        int startYear=Integer.parseInt(startDate.substring(0,4));
        int endYear=Integer.parseInt(endDate.substring(0,4));
        int startMonth=Integer.parseInt(startDate.substring(5,7));
        int endMonth=Integer.parseInt(endDate.substring(5,7));
        List<String> lstMonths = new ArrayList<>();


        for(int i=startYear;i<=endYear;i++)
        {
            int iEndMonth = i==endYear? endMonth : 12;
            int iStartMonth = i==startYear? startMonth : 1;

            for(int k=iStartMonth;k<=iEndMonth;k++)
            {
                lstMonths.add(i + "-" + String.format(Locale.getDefault(), "%02d", k));
            }
        }

        return lstMonths;
    }

    /**
     * Counts down from startDate to endDate, so startDate must be the later month. Years in
     * between run from 12 down to 1.
     */
    public static List<String> getMonthsBetweenDatesDesc(String startDate, String endDate)  {

        int startYear=Integer.parseInt(startDate.substring(0,4));
        int endYear=Integer.parseInt(endDate.substring(0,4));
        int startMonth=Integer.parseInt(startDate.substring(5,7));
        int endMonth=Integer.parseInt(endDate.substring(5,7));
        List<String> lstMonths = new ArrayList<>();


        for(int i=startYear;i>=endYear;i--)
        {
            int iStartMonth = i==startYear? startMonth : 12;
            int iEndMonth = i==endYear? endMonth : 1;

            for(int k=iStartMonth;k>=iEndMonth;k--)
            {
                lstMonths.add(i + "-" + String.format(Locale.getDefault(), "%02d", k));
            }
        }

        return lstMonths;
    }

    /**
     * Parses a "yyyy-MM" key and formats it as an abbreviated month name and year in the default
     * locale. The graph form uses a two-digit year, so in an English locale month 3 of year 24
     * gives "Mar-24".
     */
    public static String formatMonthYear(String str, boolean _forGraph){
        String sPattern = "MMM-yyyy";
        if(_forGraph){
            sPattern = "MMM-yy";
        }

        SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM", Locale.getDefault());
        Date dt1 = null;
        try {
            dt1 = format1.parse(str);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Calendar c = Calendar.getInstance();
        c.setTime(dt1);

        DateFormat format2 = new SimpleDateFormat(sPattern, Locale.getDefault());
        return format2.format(c.getTime());

    }

    /**
     * Today's date in the device's date format, without the time.
     */
    public  static String getToday(Context context){
        Date date = new Date();
        return formatDate(date,context,false);
    }

    /**
     * getActualMaximum gives the real last day of the current month, which is 28, 29, 30 or 31.
     */
    public static String getLastDayOfMonth(Context context){
        Date date = new Date();
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
        return formatDate(c.getTime(),context,false);
    }

    /**
     * Takes the weekday of the given date and moves forward from today, 0 to 6 days, to the next
     * day with that weekday. If date falls on a Sunday (1) and today is a Wednesday (4), the
     * difference is -3 + 7 = 4, so the result is the Sunday after today.
     */
    public static String getLastDayOfWeek(Date date, Context context){
        Calendar calendarLeft = Calendar.getInstance();
        calendarLeft.setTime(date);
        int curDayLeft = calendarLeft.get(Calendar.DAY_OF_WEEK);

        Calendar calendarRight = Calendar.getInstance();
        int curDayRight = calendarRight.get(Calendar.DAY_OF_WEEK);

        int diffDays = curDayLeft - curDayRight;
        if(diffDays<0){
            diffDays = diffDays + 7;
        }
        calendarRight.add(Calendar.DAY_OF_MONTH, diffDays);
        return formatDate(calendarRight.getTime(),context,false);
    }
    /**
     * Adds one to the week number, so "yyyy-00" becomes "yyyy-01" and zero-based keys show as
     * one-based.
     */
    public static String formatWeekYear(String _weekYear) {
        int year = Integer.parseInt(_weekYear.substring(0,4));
        int week = Integer.parseInt(_weekYear.substring(5,7)) + 1;
        return String.format(Locale.getDefault(), year + "-%02d",  week);
    }


}
