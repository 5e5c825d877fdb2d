/*
 * Gives typed access to the fragment_profile layout, whose root is a ScrollView and whose nine
 * bound children are all LinearLayouts for about, budget, category, feedback, ledger, reminder,
 * report, settings and theme. Both inflate overloads inflate the layout and hand the root to bind.
 * bind, which can also be called directly, resolves all nine IDs and builds the object only when
 * each is found. All fields are final, so a fresh binding is needed for every inflation.
 */
package com.valrenia.capybaraledger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valrenia.capybaraledger.R;

/**
 * Binding class for the fragment_profile layout.
 * 此绑定类为 fragment_profile 布局提供类型安全的视图引用。
 */
public final class FragmentProfileBinding implements ViewBinding {
    /**
     * Typed as ScrollView rather than LinearLayout, unlike the rows; getRoot returns it with that
     * type.
     */
    @NonNull
    private final ScrollView rootView;

    /**
     * Each row below is a LinearLayout, so the layout must use LinearLayout or a subclass for
     * every one of these IDs.
     */
    @NonNull
    public final LinearLayout llAbout;

    @NonNull
    public final LinearLayout llBudget;

    @NonNull
    public final LinearLayout llCategory;

    @NonNull
    public final LinearLayout llFeedback;

    @NonNull
    public final LinearLayout llLedger;

    @NonNull
    public final LinearLayout llReminder;

    @NonNull
    public final LinearLayout llReport;

    @NonNull
    public final LinearLayout llSettings;

    @NonNull
    public final LinearLayout llTheme;

    /**
     * Private, so only bind can call it, and only once every lookup has returned a non-null view.
     */
    private FragmentProfileBinding(
            @NonNull ScrollView rootView,
            @NonNull LinearLayout llAbout,
            @NonNull LinearLayout llBudget,
            @NonNull LinearLayout llCategory,
            @NonNull LinearLayout llFeedback,
            @NonNull LinearLayout llLedger,
            @NonNull LinearLayout llReminder,
            @NonNull LinearLayout llReport,
            @NonNull LinearLayout llSettings,
            @NonNull LinearLayout llTheme) {
        this.rootView = rootView;
        this.llAbout = llAbout;
        this.llBudget = llBudget;
        this.llCategory = llCategory;
        this.llFeedback = llFeedback;
        this.llLedger = llLedger;
        this.llReminder = llReminder;
        this.llReport = llReport;
        this.llSettings = llSettings;
        this.llTheme = llTheme;
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    /**
     * 使用指定的 LayoutInflater 膨胀布局文件。
     * @param inflater LayoutInflater
     * @return 返回绑定对象
     */
    @NonNull
    public static FragmentProfileBinding inflate(@NonNull LayoutInflater inflater) {
        // Equivalent to inflate(inflater, null, false): a detached root that the caller must add
        // to a container itself.
        return inflate(inflater, null, false);
    }

    /**
     * 使用指定的 LayoutInflater 膨胀布局文件并添加到父 ViewGroup（可选）。
     * @param inflater LayoutInflater
     * @param parent 要附加到的父 ViewGroup
     * @param attachToParent 是否将生成的视图添加到父视图
     * @return 返回绑定对象
     */
    @NonNull
    public static FragmentProfileBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflating with attachToRoot false makes inflate return the layout's ScrollView root,
        // which bind needs. With true it would return parent and the cast in bind would fail.
        // parent is still passed so the root gets layout params from it.
        View root = inflater.inflate(R.layout.fragment_profile, parent, false);
        if (attachToParent) {
            // With attachToParent true and a null parent, this throws NullPointerException.
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * 将已膨胀的视图绑定到绑定对象。
     * @param rootView 已膨胀的视图
     * @return 返回绑定对象
     */
    @NonNull
    public static FragmentProfileBinding bind(@NonNull View rootView) {
        // 绑定每个视图并检查是否为空
        int id = R.id.ll_about;
        // The implicit generic cast throws ClassCastException if the view found under ll_about is
        // not a LinearLayout.
        LinearLayout llAbout = ViewBindings.findChildViewById(rootView, id);
        if (llAbout == null) {
            // The message uses the current value of id, so it names the exact row that is missing.
            // Lookups stop at the first failure, so ll_about is reported before any row checked
            // after it.
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.ll_budget;
        LinearLayout llBudget = ViewBindings.findChildViewById(rootView, id);
        if (llBudget == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.ll_category;
        LinearLayout llCategory = ViewBindings.findChildViewById(rootView, id);
        if (llCategory == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.ll_feedback;
        LinearLayout llFeedback = ViewBindings.findChildViewById(rootView, id);
        if (llFeedback == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.ll_ledger;
        LinearLayout llLedger = ViewBindings.findChildViewById(rootView, id);
        if (llLedger == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.ll_reminder;
        LinearLayout llReminder = ViewBindings.findChildViewById(rootView, id);
        if (llReminder == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.ll_report;
        LinearLayout llReport = ViewBindings.findChildViewById(rootView, id);
        if (llReport == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.ll_settings;
        LinearLayout llSettings = ViewBindings.findChildViewById(rootView, id);
        if (llSettings == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        // ll_theme is the last of the nine checks, so it is reported only when every earlier row
        // was found.
        id = R.id.ll_theme;
        LinearLayout llTheme = ViewBindings.findChildViewById(rootView, id);
        if (llTheme == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        // The cast requires the bound root to be a ScrollView, or it throws ClassCastException
        // after all nine rows were found.
        return new FragmentProfileBinding(
                (ScrollView) rootView,
                llAbout,
                llBudget,
                llCategory,
                llFeedback,
                llLedger,
                llReminder,
                llReport,
                llSettings,
                llTheme
        );
    }
}
