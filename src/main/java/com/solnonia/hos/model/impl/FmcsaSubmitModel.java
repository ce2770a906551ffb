/*
 * Carries the five strings of a submission: comment, identifier, file name, file content and
 * registration id. Values are collected on the mutable Builder through chained setters, and
 * build() copies them into final fields. The model's constructor is private, so build() is the
 * only way to create one. The model itself exposes no getters.
 */
package com.solnonia.hos.model.impl;

public final class FmcsaSubmitModel {
    private final String comment;
    private final String eldIdentifier;
    private final String eldFilename;
    private final String eldFileContent;
    private final String eldRegistrationId;

    /**
     * Reads each value from the builder once at construction, so later setter calls on the same
     * Builder do not change a model that is already built.
     */
    private FmcsaSubmitModel(Builder builder) {
        this.comment = builder.getComment();
        this.eldIdentifier = builder.getEldIdentifier();
        this.eldFilename = builder.getEldFilename();
        this.eldFileContent = builder.getEldFileContent();
        this.eldRegistrationId = builder.getEldRegistrationId();
    }

    public static final class Builder {
        private String comment;
        private String eldIdentifier;
        private String eldFilename;
        private String eldFileContent;
        private String eldRegistrationId;

        public final String getComment() {
            return this.comment;
        }

        public final String getEldIdentifier() {
            return this.eldIdentifier;
        }

        public final String getEldFilename() {
            return this.eldFilename;
        }

        public final String getEldFileContent() {
            return this.eldFileContent;
        }

        public final String getEldRegistrationId() {
            return this.eldRegistrationId;
        }

        /**
         * Returns this builder so calls can chain, as in new
         * Builder().setComment(c).setEldFilename(f).build().
         */
        public final Builder setComment(String value) {
            this.comment = value;
            return this;
        }

        public final Builder setEldIdentifier(String value) {
            this.eldIdentifier = value;
            return this;
        }

        public final Builder setEldFilename(String value) {
            this.eldFilename = value;
            return this;
        }

        public final Builder setEldFileContent(String value) {
            this.eldFileContent = value;
            return this;
        }

        public final Builder setEldRegistrationId(String value) {
            this.eldRegistrationId = value;
            return this;
        }

        /**
         * Checks no field, so any setter left uncalled leaves that field null. Each call creates a
         * new model from the builder's current values.
         */
        public final FmcsaSubmitModel build() {
            return new FmcsaSubmitModel(this);
        }
    }
}
