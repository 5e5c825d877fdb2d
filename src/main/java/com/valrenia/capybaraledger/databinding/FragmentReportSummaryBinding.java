/*
 * Binds the fragment_report_summary layout, a ScrollView root with two TextViews for summary and
 * suggestions. The inflate overloads inflate the layout and pass its root to bind, which can also
 * take an existing tree. Both views must be found before the object is built.
 */
package com.valrenia.capybaraledger.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.valrenia.capybaraledger.R;

/**
 * Binding class for the fragment_report_summary layout.
 * 此绑定类为 fragment_report_summary 布局提供类型安全的视图引用。
 */
public final class FragmentReportSummaryBinding implements ViewBinding {
    /**
     * Private; exposed as ScrollView through getRoot.
     */
    @NonNull
    private final ScrollView rootView;

    @NonNull
    public final TextView tvSuggestions;

    @NonNull
    public final TextView tvSummary;

    /**
     * Only bind constructs instances, after both text views pass their null checks.
     */
    private FragmentReportSummaryBinding(
            @NonNull ScrollView rootView,
            @NonNull TextView tvSuggestions,
            @NonNull TextView tvSummary) {
        this.rootView = rootView;
        this.tvSuggestions = tvSuggestions;
        this.tvSummary = tvSummary;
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
    public static FragmentReportSummaryBinding inflate(@NonNull LayoutInflater inflater) {
        // A null parent with no attaching leaves adding the root to a container to the caller.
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
    public static FragmentReportSummaryBinding inflate(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot is fixed at false so inflate returns the layout root for bind. parent is
        // still passed so the root gets layout params from it.
        View root = inflater.inflate(R.layout.fragment_report_summary, parent, false);
        if (attachToParent) {
            // Throws NullPointerException when attachToParent is true and parent is null.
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
    public static FragmentReportSummaryBinding bind(@NonNull View rootView) {
        // 绑定每个视图并检查是否为空
        int id = R.id.tv_suggestions;
        // The implicit cast throws ClassCastException if the view under tv_suggestions is not a
        // TextView.
        TextView tvSuggestions = ViewBindings.findChildViewById(rootView, id);
        if (tvSuggestions == null) {
            // Because suggestions are checked before the summary, a layout missing both reports
            // only tv_suggestions in this message.
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        id = R.id.tv_summary;
        TextView tvSummary = ViewBindings.findChildViewById(rootView, id);
        if (tvSummary == null) {
            throw new NullPointerException("Missing required view with ID: " + rootView.getResources().getResourceName(id));
        }

        // The cast throws ClassCastException if bind was handed a root other than a ScrollView.
        return new FragmentReportSummaryBinding(
                (ScrollView) rootView,
                tvSuggestions,
                tvSummary
        );
    }
}
