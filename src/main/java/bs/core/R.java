package bs.core;

public final class R {
    public static final class layout {
        public static final int verifier_dialog = 2130903183;
    }

public static final class drawable {
public static final int ic_launcher= 2130837804;
public static final int ic_action_search= 2130837683;
}

public static final class string {
public static final int InvalidUrl= 2131296364;
public static final int Today= 2131296405;
public static final int Tomorrow= 2131296406;
public static final int Yesterday= 2131296417;
public static final int connectionError= 2131296453;
public static final int connectionTimeout= 2131296454;
public static final int enterVerifierCode= 2131296491;
public static final int hourAgo= 2131296503;
public static final int hoursAgo= 2131296504;
public static final int insertCodeHint= 2131296510;
public static final int minuteAgo= 2131296517;
public static final int minutesAgo= 2131296518;
}
}
