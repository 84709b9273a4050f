/* Part of the tutorial library stand-in (see TutorialActivity): one page of the tutorial. */
package com.hololo.tutorial.library;

public class Step {
    String title;
    String content;
    String summary;
    int backgroundColor;
    int drawable;

    /** The setters shared by the builders of each kind of step. */
    public abstract static class Base<B extends Base<B>> {
        final Step step;

        Base(Step step) {
            this.step = step;
        }

        @SuppressWarnings("unchecked")
        private B self() {
            return (B) this;
        }

        public B setTitle(String title) {
            step.title = title;
            return self();
        }

        public B setContent(String content) {
            step.content = content;
            return self();
        }

        public B setBackgroundColor(int backgroundColor) {
            step.backgroundColor = backgroundColor;
            return self();
        }

        public B setDrawable(int drawable) {
            step.drawable = drawable;
            return self();
        }
    }

    public static class Builder extends Base<Builder> {
        public Builder() {
            super(new Step());
        }

        public Builder setSummary(String summary) {
            step.summary = summary;
            return this;
        }

        public Step build() {
            return step;
        }
    }
}
