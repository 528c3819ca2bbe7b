/*
 * Gives the obermain_tagblatt package its own font table, whose twenty ids all come from
 * at.apa.pdfwlclient.whitelabel.R.font. Code in this package can then reach the white-label fonts
 * through a local class name.
 */
package at.apa.pdfwlclient.obermain_tagblatt;

/**
 * This class is final and holds only fields. It carries the same twenty names, in the same order,
 * as androidx.recyclerview.R$font and reads from the same whitelabel source, so the two lists
 * match only while both are edited together.
 */
public final class R$font {

    /**
     * Each value is read from the field of the same name in whitelabel R.font. Nothing here
     * assigns a font id of its own, so changing a font means changing the whitelabel resource.
     */
    public static final int merriweather_bold = at.apa.pdfwlclient.whitelabel.R.font.merriweather_bold;

    public static final int merriweather_boldit = at.apa.pdfwlclient.whitelabel.R.font.merriweather_boldit;

    public static final int merriweather_italic = at.apa.pdfwlclient.whitelabel.R.font.merriweather_italic;

    public static final int merriweather_light = at.apa.pdfwlclient.whitelabel.R.font.merriweather_light;

    public static final int merriweather_lightit = at.apa.pdfwlclient.whitelabel.R.font.merriweather_lightit;

    public static final int merriweather_regular = at.apa.pdfwlclient.whitelabel.R.font.merriweather_regular;

    public static final int merriweather_sans_v20_latin_700 = at.apa.pdfwlclient.whitelabel.R.font.merriweather_sans_v20_latin_700;

    public static final int merriweather_sans_v20_latin_regular = at.apa.pdfwlclient.whitelabel.R.font.merriweather_sans_v20_latin_regular;

    public static final int merriweather_ultrabdit = at.apa.pdfwlclient.whitelabel.R.font.merriweather_ultrabdit;

    /**
     * ultrabold and ultrabdit are two distinct names, each tied only to its own whitelabel field.
     */
    public static final int merriweather_ultrabold = at.apa.pdfwlclient.whitelabel.R.font.merriweather_ultrabold;

    public static final int merriweather_v30_latin_700 = at.apa.pdfwlclient.whitelabel.R.font.merriweather_v30_latin_700;

    public static final int merriweather_v30_latin_regular = at.apa.pdfwlclient.whitelabel.R.font.merriweather_v30_latin_regular;

    public static final int merriweathersans_bold = at.apa.pdfwlclient.whitelabel.R.font.merriweathersans_bold;

    public static final int merriweathersans_bolditalic = at.apa.pdfwlclient.whitelabel.R.font.merriweathersans_bolditalic;

    public static final int merriweathersans_extrabold = at.apa.pdfwlclient.whitelabel.R.font.merriweathersans_extrabold;

    public static final int merriweathersans_extrabolditalic = at.apa.pdfwlclient.whitelabel.R.font.merriweathersans_extrabolditalic;

    public static final int merriweathersans_italic = at.apa.pdfwlclient.whitelabel.R.font.merriweathersans_italic;

    public static final int merriweathersans_light = at.apa.pdfwlclient.whitelabel.R.font.merriweathersans_light;

    public static final int merriweathersans_lightitalic = at.apa.pdfwlclient.whitelabel.R.font.merriweathersans_lightitalic;

    /**
     * This is the last alias. Fonts present in whitelabel R.font but not listed here cannot be
     * reached through this class.
     */
    public static final int merriweathersans_regular = at.apa.pdfwlclient.whitelabel.R.font.merriweathersans_regular;
}
