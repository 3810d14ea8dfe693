package com.tormetor.mywordlist.free.ui.activities;
public class ImportExportActivity extends androidx.appcompat.app.AppCompatActivity { public static final Object sDataLock = new Object(); }
