/*
 * Stand-in for the AnyThink (Taku) ad SDK, not the real SDK: loader options.
 */
package com.anythink.core.api;

public class ATAdCreateConfig {
    private final boolean multiton;

    private ATAdCreateConfig(boolean multiton) {
        this.multiton = multiton;
    }

    public static class Builder {
        private boolean multiton;

        public Builder setMultiton(boolean multiton) {
            this.multiton = multiton;
            return this;
        }

        public ATAdCreateConfig build() {
            return new ATAdCreateConfig(multiton);
        }
    }
}
