/*
 * Supplies a PdfUtil from a Context. get() resolves the Context Provider and passes the Context
 * through providePdfUtil to AppModule.providePdfUtil, which is wrapped in a null check.
 */
package com.solnonia.vtlib.di.providers;

import android.content.Context;

import com.solnonia.vtlib.form.dailylog.PdfUtil;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import javax.inject.Provider;

public final class FormBuilderFactory implements Factory {

    private final Provider<Context> contextProvider;

    /**
     * Stores the Provider only. The Context is looked up at each get(), not at construction.
     */
    public FormBuilderFactory(Provider<Context> contextProvider) {
        this.contextProvider = contextProvider;
    }

    /**
     * A new PdfUtil is built per call through AppModule.providePdfUtil.
     */
    @Override
    public PdfUtil get() {
        return providePdfUtil(contextProvider.get());
    }

    public static FormBuilderFactory create(Provider<Context> contextProvider) {
        return new FormBuilderFactory(contextProvider);
    }

    /**
     * Fails fast with NullPointerException if providePdfUtil returns null.
     */
    public static PdfUtil providePdfUtil(Context context) {
        return Preconditions.checkNotNull(AppModule.providePdfUtil(context), "Cannot return null from a non-@Nullable @Provides method");
    }

}
