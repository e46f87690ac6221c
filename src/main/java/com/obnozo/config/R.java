package com.obnozo.config;

public final class R {
    private R() {
    }

    public static final class raw {
        public static final int apiopen = 2131623936;
        public static final int ca_root = 2131623937;
        public static final int ca_rootbaidu = 2131623938;

        private raw() {
        }
    }

  public static final class string {
    public static final int app_name = 2131689507;

    private string() {
    }
  }
}
