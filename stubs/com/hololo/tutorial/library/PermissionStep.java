/* Part of the tutorial library stand-in (see TutorialActivity): a page with a button that asks for permissions. */
package com.hololo.tutorial.library;

public class PermissionStep extends Step {
    String[] permissions;

    public static class Builder extends Step.Base<Builder> {
        public Builder() {
            super(new PermissionStep());
        }

        public Builder setPermissions(String[] permissions) {
            ((PermissionStep) step).permissions = permissions;
            return this;
        }

        public PermissionStep build() {
            return (PermissionStep) step;
        }
    }
}
