package de.ixmedor.app;

public final class R {
    private R() {}

    public static final class color {
        public static int ic_launcher_background = 0x7f050040;

        private color() {}
    }

    public static final class drawable {
        public static int bisasam_master_set_logo = 0x7f07004f;
        public static int card_case_icon = 0x7f070058;
        public static int card_case_logo = 0x7f070059;
        public static int ic_launcher_foreground = 0x7f070075;
        public static int mcdonalds_set_logo = 0x7f070076;
        public static int pokeball_set_fallback = 0x7f070084;
        public static int pokemon_30th_logo = 0x7f070085;
        public static int set_logo_eevee_grove = 0x7f070086;
        public static int set_logo_extradimensional_crisis = 0x7f070087;
        public static int set_logo_feuerrote_flammen = 0x7f070088;
        public static int set_logo_karmesin_purpur_energien = 0x7f070089;
        public static int set_logo_mep_black_star_promos = 0x7f07008a;
        public static int set_logo_my_first_battle = 0x7f07008b;
        public static int set_logo_paldean_wonders = 0x7f07008c;
        public static int set_logo_svp_black_star_promos = 0x7f07008d;

        private drawable() {}
    }

    public static final class mipmap {
        public static int ic_launcher = 0x7f0c0000;
        public static int ic_launcher_round = 0x7f0c0001;

        private mipmap() {}
    }

    public static final class raw {
        public static int cardmarket_30th_products = 0x7f0d0000;
        public static int cardmarket_30th_snapshot = 0x7f0d0001;

        private raw() {}
    }

    public static final class style {
        public static int Theme_CardCase = 0x7f0f010f;

        private style() {}
    }

    public static final class xml {
        public static int shared_file_paths = 0x7f110000;

        private xml() {}
    }
}
