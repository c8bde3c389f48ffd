/*
 * Carries a section's item and header layout ids. They are built through a Builder whose unset ids
 * stay 0, and build copies the builder's values into an immutable object.
 */
package com.android.launcher3.search.section;

/**
 * The layouts a section's rows are made from: one for its items and, if it has one, one for its
 * header.
 */
public class SectionParameters {

    public final int itemResourceId;

    /**
     * 0 when the section has no header.
     */
    public final int headerResourceId;

    /**
     * Private, so parameters are made only through the Builder.
     */
    private SectionParameters(Builder builder) {
        itemResourceId = builder.mItemResourceId;
        headerResourceId = builder.mHeaderResourceId;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {

        private int mItemResourceId;
        private int mHeaderResourceId;

        public Builder itemResourceId(int itemResourceId) {
            mItemResourceId = itemResourceId;
            return this;
        }

        public Builder headerResourceId(int headerResourceId) {
            mHeaderResourceId = headerResourceId;
            return this;
        }

        /**
         * Copies the values, so later builder calls do not change parameters already built.
         */
        public SectionParameters build() {
            return new SectionParameters(this);
        }
    }
}
