package com.tormetor.mywordlist.free.ui.activities;
public class MainActivity extends androidx.appcompat.app.AppCompatActivity { }
