package com.tormetor.mywordlist.free.ui.activities;

import android.view.View;
import android.webkit.WebView;

import com.tormetor.mywordlist.free.db.entity.WordEntity;
import com.tormetor.mywordlist.free.model.TaskStatus;
import com.tormetor.mywordlist.free.model.WordViewModel;

/**
 * Bridges the task callback to a static FlashcardActivity helper, carrying the card state captured
 * when the task was started.
 */
public final class SetupCardBackTaskListener
        implements WordViewModel.OnTaskCompletedListener {
    public final StringBuilder builder;
    public final StringBuilder builderOne;
    public final StringBuilder builderTwo;
    public final WebView webView;
    public final View cardView;
    public final FlashcardActivity activity;
    public final WordEntity entity;


    public SetupCardBackTaskListener(StringBuilder stringBuilder, StringBuilder stringBuilder2, StringBuilder stringBuilder3, WebView webView, View view, FlashcardActivity flashcardActivity, WordEntity word) {
        this.builder = stringBuilder;
        this.builderOne = stringBuilder2;
        this.builderTwo = stringBuilder3;
        this.webView = webView;
        this.cardView = view;
        this.activity = flashcardActivity;
        this.entity = word;
    }

    @Override
    public final void onTaskCompleted(String result, TaskStatus taskStatus) {
        // All captured values are passed along unchanged with the task result and status.
        FlashcardActivity._lambda$setupCardBack$15(this.builder, this.builderOne, this.builderTwo, this.webView, this.cardView, this.activity, this.entity, result, taskStatus);
    }
}
