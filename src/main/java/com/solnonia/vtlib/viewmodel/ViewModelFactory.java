/*
 * Builds each requested ViewModel from a map of classes to providers, which is handed in whole at
 * construction. An exact key match is tried first, then any key that is a subtype of the requested
 * class. An unknown class raises IllegalArgumentException.
 */
package com.solnonia.vtlib.viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import java.util.Map;

import javax.inject.Provider;

/** Makes each ViewModel from the provider bound to its class (or to a superclass of it). */
public class ViewModelFactory implements ViewModelProvider.Factory {
    private final Map<Class<? extends ViewModel>, Provider<ViewModel>> creators;

    public ViewModelFactory(Map<Class<? extends ViewModel>, Provider<ViewModel>> creators) {
        this.creators = creators;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        // An exact key wins, even when other keys are subtypes of modelClass.
        Provider<ViewModel> creator = creators.get(modelClass);
        if (creator == null) {
            // Falls back to the first key that is modelClass or a subclass of it. e.g. asking for
            // a base class returns a provider of some subclass; when several keys match, the map's
            // iteration order decides which one.
            for (Map.Entry<Class<? extends ViewModel>, Provider<ViewModel>> entry : creators.entrySet()) {
                if (modelClass.isAssignableFrom(entry.getKey())) {
                    creator = entry.getValue();
                    break;
                }
            }
        }
        if (creator == null) {
            throw new IllegalArgumentException("Unknown ViewModel class " + modelClass);
        }
        // The cast is unchecked, so the map must bind each key to a provider of that very class,
        // or the caller gets a ClassCastException later.
        return (T) creator.get();
    }
}
