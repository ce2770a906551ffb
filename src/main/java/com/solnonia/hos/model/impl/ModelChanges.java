/*
 * Collects models of one IModel type into create, update and delete lists through a Builder, then
 * freezes them as a ModelChanges. build() passes the Builder to the private constructor. That
 * constructor wraps each of the Builder's three ArrayLists in an unmodifiable view instead of
 * copying it, so models added to the same Builder after build() still show up in the built object.
 */
package com.solnonia.hos.model.impl;

import com.solnonia.hos.model.IModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class ModelChanges<T extends IModel> {

    private final List<T> createList;
    private final List<T> updateList;
    private final List<T> deleteList;

    private ModelChanges(Builder<T> builder) {
        List<T> unmodifiableList = Collections.unmodifiableList(builder.getCreateList());
        Intrinsics.checkExpressionValueIsNotNull(unmodifiableList, "Collections.unmodifiableList(builder.createList)");
        createList = unmodifiableList;

        List<T> unmodifiableList2 = Collections.unmodifiableList(builder.getUpdateList());
        Intrinsics.checkExpressionValueIsNotNull(unmodifiableList2, "Collections.unmodifiableList(builder.updateList)");
        updateList = unmodifiableList2;

        List<T> unmodifiableList3 = Collections.unmodifiableList(builder.getDeleteList());
        Intrinsics.checkExpressionValueIsNotNull(unmodifiableList3, "Collections.unmodifiableList(builder.deleteList)");
        deleteList = unmodifiableList3;
    }

    public ModelChanges(Builder builder, Object marker) {
        this(builder);
    }

    public final List<T> getCreateList() {
        return createList;
    }

    public final List<T> getUpdateList() {
        return updateList;
    }

    public final List<T> getDeleteList() {
        return deleteList;
    }

    /**
     * True when any of the three lists holds at least one model. An object built from an unused
     * Builder returns false.
     */
    public final boolean hasChanges() {
        return !createList.isEmpty() || !updateList.isEmpty() || !deleteList.isEmpty();
    }

    public static final class Builder<T extends IModel> {
        private final ArrayList<T> createList = new ArrayList<>();
        private final ArrayList<T> deleteList = new ArrayList<>();
        private final ArrayList<T> updateList = new ArrayList<>();

        /**
         * These getters expose the live lists, so items added through them skip the null check in
         * the add methods.
         */
        public final ArrayList<T> getCreateList() {
            return createList;
        }

        public final ArrayList<T> getDeleteList() {
            return deleteList;
        }

        public final ArrayList<T> getUpdateList() {
            return updateList;
        }

        /**
         * Null models are rejected by the parameter check. Duplicates are kept, and nothing stops
         * one model from being added to several lists.
         */
        public final Builder<T> addCreate(T model) {
            Intrinsics.checkParameterIsNotNull(model, "model");
            createList.add(model);

            return this;
        }

        public final Builder<T> addDelete(T model) {
            Intrinsics.checkParameterIsNotNull(model, "model");
            deleteList.add(model);

            return this;
        }

        public final Builder<T> addUpdate(T model) {
            Intrinsics.checkParameterIsNotNull(model, "model");
            updateList.add(model);

            return this;
        }

        public final ModelChanges<T> build() {
            return new ModelChanges<>(this, (Object) null);
        }
    }
}
