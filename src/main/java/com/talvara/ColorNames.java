/*
 * Maps lowercase colour names to colours packed into one int, with red in bits 16 to 23, green in
 * bits 8 to 15 and blue in bits 0 to 7, and maps packed values back to names. One lazily built
 * instance holds two HashMaps, filled once in the private constructor: nameToRgb serves parseColor
 * and rgbToName serves nameOf. Where two spellings share a value, the reverse map keeps one of
 * them, chosen by greySpellingEnabled while the constructor runs. Callers reach both lookups
 * through getInstance.
 */
package com.talvara;

import java.util.HashMap;
import java.util.Map;

public class ColorNames
{
    /**
     * Keys are lowercase names and values are packed ints; every constructor entry is written here
     * without a condition, so each spelling of a shared colour still parses.
     */
    private Map nameToRgb;
    /**
     * Keyed by packed value; a key holds one name, so where names share a value this map has fewer
     * entries than nameToRgb, and it is the map nameOf reads.
     */
    private Map rgbToName;


    // When set, the reverse lookup reports the "grey" spelling for values shared by both spellings.
    private static boolean greySpellingEnabled;
    /**
     * Null until the first getInstance call builds the one instance; the constructor is private,
     * so getInstance is the only way to obtain it.
     */
    private static ColorNames instance;


    /**
     * Runs at class load, before getInstance can be called, so the flag is already set when the
     * constructor reads it.
     */
    static
    {
        greySpellingEnabled = true;
        instance = null;
    }
    /**
     * The flag is read only here, so its value when the single instance is built fixes the reverse
     * names from then on; both maps are only read afterwards.
     */
    private ColorNames()
    {
        nameToRgb = new HashMap();
        rgbToName = new HashMap();
        // Each entry packs its colour as red*65536 + green*256 + blue; for example parseColor
        // splits 15792383 into 15792383 >>> 16 = 240, (15792383 >>> 8) & 0xff = 248 and 15792383 &
        // 0xff = 255.
        Integer i = new Integer(15792383);
        nameToRgb.put("aliceblue", i);
        rgbToName.put(i, "aliceblue");
        Integer i1 = new Integer(16444375);
        nameToRgb.put("antiquewhite", i1);
        rgbToName.put(i1, "antiquewhite");
        Integer i2 = new Integer(8388564);
        nameToRgb.put("aquamarine", i2);
        rgbToName.put(i2, "aquamarine");
        Integer i3 = new Integer(15794175);
        nameToRgb.put("azure", i3);
        rgbToName.put(i3, "azure");
        Integer i4 = new Integer(16119260);
        nameToRgb.put("beige", i4);
        rgbToName.put(i4, "beige");
        Integer i5 = new Integer(16770244);
        nameToRgb.put("bisque", i5);
        rgbToName.put(i5, "bisque");
        // A packed value of 0 is a real colour here, with all three components zero, so a missing
        // entry is signalled by null from the maps, not by zero.
        Integer i6 = new Integer(0);
        nameToRgb.put("black", i6);
        rgbToName.put(i6, "black");
        Integer i7 = new Integer(16772045);
        nameToRgb.put("blanchedalmond", i7);
        rgbToName.put(i7, "blanchedalmond");
        // 255 fills only the low byte, so parseColor yields red 0, green 0, blue 255.
        Integer i8 = new Integer(255);
        nameToRgb.put("blue", i8);
        rgbToName.put(i8, "blue");
        Integer i9 = new Integer(9055202);
        nameToRgb.put("blueviolet", i9);
        rgbToName.put(i9, "blueviolet");
        Integer i10 = new Integer(10824234);
        nameToRgb.put("brown", i10);
        rgbToName.put(i10, "brown");
        Integer i11 = new Integer(14596231);
        nameToRgb.put("burlywood", i11);
        rgbToName.put(i11, "burlywood");
        Integer i12 = new Integer(6266528);
        nameToRgb.put("cadetblue", i12);
        rgbToName.put(i12, "cadetblue");
        Integer i13 = new Integer(8388352);
        nameToRgb.put("chartreuse", i13);
        rgbToName.put(i13, "chartreuse");
        Integer i14 = new Integer(13789470);
        nameToRgb.put("chocolate", i14);
        rgbToName.put(i14, "chocolate");
        Integer i15 = new Integer(16744272);
        nameToRgb.put("coral", i15);
        rgbToName.put(i15, "coral");
        Integer i16 = new Integer(6591981);
        nameToRgb.put("cornflowerblue", i16);
        rgbToName.put(i16, "cornflowerblue");
        Integer i17 = new Integer(16775388);
        nameToRgb.put("cornsilk", i17);
        rgbToName.put(i17, "cornsilk");
        Integer i18 = new Integer(14423100);
        nameToRgb.put("crimson", i18);
        rgbToName.put(i18, "crimson");
        // 65535 sets the two low bytes: 65535 >>> 16 = 0, (65535 >>> 8) & 0xff = 255 and 65535 &
        // 0xff = 255.
        Integer i19 = new Integer(65535);
        nameToRgb.put("cyan", i19);
        rgbToName.put(i19, "cyan");
        Integer i20 = new Integer(139);
        nameToRgb.put("darkblue", i20);
        rgbToName.put(i20, "darkblue");
        Integer i21 = new Integer(35723);
        nameToRgb.put("darkcyan", i21);
        rgbToName.put(i21, "darkcyan");
        Integer i22 = new Integer(12092939);
        nameToRgb.put("darkgoldenrod", i22);
        rgbToName.put(i22, "darkgoldenrod");
        // When the flag is false this spelling goes into rgbToName; when it is true the matching
        // grey entry below supplies the reverse name instead, so exactly one name of the pair is
        // written.
        Integer i23 = new Integer(11119017);
        nameToRgb.put("darkgray", i23);
        if(!greySpellingEnabled)
            rgbToName.put(i23, "darkgray");
        Integer i24 = new Integer(25600);
        nameToRgb.put("darkgreen", i24);
        rgbToName.put(i24, "darkgreen");
        // A separate Integer with the same value still hits the same rgbToName key, because
        // HashMap compares keys with equals; without the two guards the later put of a pair would
        // always win.
        Integer i25 = new Integer(11119017);
        nameToRgb.put("darkgrey", i25);
        // With the flag true, nameOf on a colour whose components are all 169 packs to 169*65536 +
        // 169*256 + 169 = 11119017 and returns "darkgrey", while "darkgray" still parses through
        // nameToRgb.
        if(greySpellingEnabled)
            rgbToName.put(i25, "darkgrey");
        Integer i26 = new Integer(12433259);
        nameToRgb.put("darkkhaki", i26);
        rgbToName.put(i26, "darkkhaki");
        Integer i27 = new Integer(9109643);
        nameToRgb.put("darkmagenta", i27);
        rgbToName.put(i27, "darkmagenta");
        Integer i28 = new Integer(5597999);
        nameToRgb.put("darkolivegreen", i28);
        rgbToName.put(i28, "darkolivegreen");
        Integer i29 = new Integer(16747520);
        nameToRgb.put("darkorange", i29);
        rgbToName.put(i29, "darkorange");
        Integer i30 = new Integer(10040012);
        nameToRgb.put("darkorchid", i30);
        rgbToName.put(i30, "darkorchid");
        Integer i31 = new Integer(9109504);
        nameToRgb.put("darkred", i31);
        rgbToName.put(i31, "darkred");
        Integer i32 = new Integer(15308410);
        nameToRgb.put("darksalmon", i32);
        rgbToName.put(i32, "darksalmon");
        Integer i33 = new Integer(9419919);
        nameToRgb.put("darkseagreen", i33);
        rgbToName.put(i33, "darkseagreen");
        Integer i34 = new Integer(4734347);
        nameToRgb.put("darkslateblue", i34);
        rgbToName.put(i34, "darkslateblue");
        // Same guarded pairing as darkgray and darkgrey; swapping the order of the two entries
        // would not change which name wins, since only one of the two puts runs.
        Integer i35 = new Integer(3100495);
        nameToRgb.put("darkslategray", i35);
        if(!greySpellingEnabled)
            rgbToName.put(i35, "darkslategray");
        Integer i36 = new Integer(3100495);
        nameToRgb.put("darkslategrey", i36);
        if(greySpellingEnabled)
            rgbToName.put(i36, "darkslategrey");
        Integer i37 = new Integer(52945);
        nameToRgb.put("darkturquoise", i37);
        rgbToName.put(i37, "darkturquoise");
        Integer i38 = new Integer(9699539);
        nameToRgb.put("darkviolet", i38);
        rgbToName.put(i38, "darkviolet");
        Integer i39 = new Integer(16716947);
        nameToRgb.put("deeppink", i39);
        rgbToName.put(i39, "deeppink");
        Integer i40 = new Integer(49151);
        nameToRgb.put("deepskyblue", i40);
        rgbToName.put(i40, "deepskyblue");
        // 6908265 is 105*65536 + 105*256 + 105, so nameOf on a 105, 105, 105 colour gives
        // "dimgrey" with the flag true and "dimgray" with it false.
        Integer i41 = new Integer(6908265);
        nameToRgb.put("dimgray", i41);
        if(!greySpellingEnabled)
            rgbToName.put(i41, "dimgray");
        Integer i42 = new Integer(6908265);
        nameToRgb.put("dimgrey", i42);
        if(greySpellingEnabled)
            rgbToName.put(i42, "dimgrey");
        Integer i43 = new Integer(2003199);
        nameToRgb.put("dodgerblue", i43);
        rgbToName.put(i43, "dodgerblue");
        Integer i44 = new Integer(11674146);
        nameToRgb.put("firebrick", i44);
        rgbToName.put(i44, "firebrick");
        Integer i45 = new Integer(16775920);
        nameToRgb.put("floralwhite", i45);
        rgbToName.put(i45, "floralwhite");
        Integer i46 = new Integer(2263842);
        nameToRgb.put("forestgreen", i46);
        rgbToName.put(i46, "forestgreen");
        Integer i47 = new Integer(14474460);
        nameToRgb.put("gainsboro", i47);
        rgbToName.put(i47, "gainsboro");
        Integer i48 = new Integer(16316671);
        nameToRgb.put("ghostwhite", i48);
        rgbToName.put(i48, "ghostwhite");
        Integer i49 = new Integer(16766720);
        nameToRgb.put("gold", i49);
        rgbToName.put(i49, "gold");
        Integer i50 = new Integer(14329120);
        nameToRgb.put("goldenrod", i50);
        rgbToName.put(i50, "goldenrod");
        // Unlike the other pairs, gray and grey are both written to rgbToName with no flag check,
        // so the later grey put replaces gray and nameOf returns "grey" for 8421504 (128 in each
        // component) whatever the flag holds.
        Integer i51 = new Integer(8421504);
        nameToRgb.put("gray", i51);
        rgbToName.put(i51, "gray");
        Integer i52 = new Integer(8421504);
        nameToRgb.put("grey", i52);
        rgbToName.put(i52, "grey");
        // 32768 is 128 << 8, so "green" parses to 0, 128, 0; full-intensity green is the lime
        // entry, 65280 = 255 << 8.
        Integer i53 = new Integer(32768);
        nameToRgb.put("green", i53);
        rgbToName.put(i53, "green");
        Integer i54 = new Integer(11403055);
        nameToRgb.put("greenyellow", i54);
        rgbToName.put(i54, "greenyellow");
        Integer i55 = new Integer(15794160);
        nameToRgb.put("honeydew", i55);
        rgbToName.put(i55, "honeydew");
        Integer i56 = new Integer(16738740);
        nameToRgb.put("hotpink", i56);
        rgbToName.put(i56, "hotpink");
        Integer i57 = new Integer(13458524);
        nameToRgb.put("indianred", i57);
        rgbToName.put(i57, "indianred");
        Integer i58 = new Integer(4915330);
        nameToRgb.put("indigo", i58);
        rgbToName.put(i58, "indigo");
        Integer i59 = new Integer(16777200);
        nameToRgb.put("ivory", i59);
        rgbToName.put(i59, "ivory");
        Integer i60 = new Integer(15787660);
        nameToRgb.put("khaki", i60);
        rgbToName.put(i60, "khaki");
        Integer i61 = new Integer(15132410);
        nameToRgb.put("lavender", i61);
        rgbToName.put(i61, "lavender");
        Integer i62 = new Integer(16773365);
        nameToRgb.put("lavenderblush", i62);
        rgbToName.put(i62, "lavenderblush");
        Integer i63 = new Integer(8190976);
        nameToRgb.put("lawngreen", i63);
        rgbToName.put(i63, "lawngreen");
        Integer i64 = new Integer(16775885);
        nameToRgb.put("lemonchiffon", i64);
        rgbToName.put(i64, "lemonchiffon");
        Integer i65 = new Integer(11393254);
        nameToRgb.put("lightblue", i65);
        rgbToName.put(i65, "lightblue");
        Integer i66 = new Integer(15761536);
        nameToRgb.put("lightcoral", i66);
        rgbToName.put(i66, "lightcoral");
        Integer i67 = new Integer(14745599);
        nameToRgb.put("lightcyan", i67);
        rgbToName.put(i67, "lightcyan");
        Integer i68 = new Integer(16448210);
        nameToRgb.put("lightgoldenrodyellow", i68);
        rgbToName.put(i68, "lightgoldenrodyellow");
        // lightgray and lightgrey share 13882323, which is 211 in every component (13828096 +
        // 54016 + 211).
        Integer i69 = new Integer(13882323);
        nameToRgb.put("lightgray", i69);
        if(!greySpellingEnabled)
            rgbToName.put(i69, "lightgray");
        Integer i70 = new Integer(9498256);
        nameToRgb.put("lightgreen", i70);
        rgbToName.put(i70, "lightgreen");
        Integer i71 = new Integer(13882323);
        nameToRgb.put("lightgrey", i71);
        if(greySpellingEnabled)
            rgbToName.put(i71, "lightgrey");
        Integer i72 = new Integer(16758465);
        nameToRgb.put("lightpink", i72);
        rgbToName.put(i72, "lightpink");
        Integer i73 = new Integer(16752762);
        nameToRgb.put("lightsalmon", i73);
        rgbToName.put(i73, "lightsalmon");
        Integer i74 = new Integer(2142890);
        nameToRgb.put("lightseagreen", i74);
        rgbToName.put(i74, "lightseagreen");
        Integer i75 = new Integer(8900346);
        nameToRgb.put("lightskyblue", i75);
        rgbToName.put(i75, "lightskyblue");
        // Shared pairs need not have equal components: 7833753 splits into 119, 136 and 153, yet
        // the same guard still decides which spelling nameOf returns.
        Integer i76 = new Integer(7833753);
        nameToRgb.put("lightslategray", i76);
        if(!greySpellingEnabled)
            rgbToName.put(i76, "lightslategray");
        Integer i77 = new Integer(7833753);
        nameToRgb.put("lightslategrey", i77);
        if(greySpellingEnabled)
            rgbToName.put(i77, "lightslategrey");
        Integer i78 = new Integer(11584734);
        nameToRgb.put("lightsteelblue", i78);
        rgbToName.put(i78, "lightsteelblue");
        Integer i79 = new Integer(16777184);
        nameToRgb.put("lightyellow", i79);
        rgbToName.put(i79, "lightyellow");
        Integer i80 = new Integer(65280);
        nameToRgb.put("lime", i80);
        rgbToName.put(i80, "lime");
        Integer i81 = new Integer(3329330);
        nameToRgb.put("limegreen", i81);
        rgbToName.put(i81, "limegreen");
        Integer i82 = new Integer(16445670);
        nameToRgb.put("linen", i82);
        rgbToName.put(i82, "linen");
        Integer i83 = new Integer(16711935);
        nameToRgb.put("magenta", i83);
        rgbToName.put(i83, "magenta");
        Integer i84 = new Integer(8388608);
        nameToRgb.put("maroon", i84);
        rgbToName.put(i84, "maroon");
        Integer i85 = new Integer(6737322);
        nameToRgb.put("mediumaquamarine", i85);
        rgbToName.put(i85, "mediumaquamarine");
        Integer i86 = new Integer(205);
        nameToRgb.put("mediumblue", i86);
        rgbToName.put(i86, "mediumblue");
        Integer i87 = new Integer(12211667);
        nameToRgb.put("mediumorchid", i87);
        rgbToName.put(i87, "mediumorchid");
        Integer i88 = new Integer(9662683);
        nameToRgb.put("mediumpurple", i88);
        rgbToName.put(i88, "mediumpurple");
        Integer i89 = new Integer(3978097);
        nameToRgb.put("mediumseagreen", i89);
        rgbToName.put(i89, "mediumseagreen");
        Integer i90 = new Integer(8087790);
        nameToRgb.put("mediumslateblue", i90);
        rgbToName.put(i90, "mediumslateblue");
        Integer i91 = new Integer(64154);
        nameToRgb.put("mediumspringgreen", i91);
        rgbToName.put(i91, "mediumspringgreen");
        Integer i92 = new Integer(4772300);
        nameToRgb.put("mediumturquoise", i92);
        rgbToName.put(i92, "mediumturquoise");
        Integer i93 = new Integer(13047173);
        nameToRgb.put("mediumvioletred", i93);
        rgbToName.put(i93, "mediumvioletred");
        Integer i94 = new Integer(1644912);
        nameToRgb.put("midnightblue", i94);
        rgbToName.put(i94, "midnightblue");
        Integer i95 = new Integer(16121850);
        nameToRgb.put("mintcream", i95);
        rgbToName.put(i95, "mintcream");
        Integer i96 = new Integer(16770273);
        nameToRgb.put("mistyrose", i96);
        rgbToName.put(i96, "mistyrose");
        Integer i97 = new Integer(16770229);
        nameToRgb.put("moccasin", i97);
        rgbToName.put(i97, "moccasin");
        Integer i98 = new Integer(16768685);
        nameToRgb.put("navajowhite", i98);
        rgbToName.put(i98, "navajowhite");
        Integer i99 = new Integer(128);
        nameToRgb.put("navy", i99);
        rgbToName.put(i99, "navy");
        Integer i100 = new Integer(16643558);
        nameToRgb.put("oldlace", i100);
        rgbToName.put(i100, "oldlace");
        Integer i101 = new Integer(8421376);
        nameToRgb.put("olive", i101);
        rgbToName.put(i101, "olive");
        Integer i102 = new Integer(7048739);
        nameToRgb.put("olivedrab", i102);
        rgbToName.put(i102, "olivedrab");
        Integer i103 = new Integer(16753920);
        nameToRgb.put("orange", i103);
        rgbToName.put(i103, "orange");
        Integer i104 = new Integer(16729344);
        nameToRgb.put("orangered", i104);
        rgbToName.put(i104, "orangered");
        Integer i105 = new Integer(14315734);
        nameToRgb.put("orchid", i105);
        rgbToName.put(i105, "orchid");
        Integer i106 = new Integer(15657130);
        nameToRgb.put("palegoldenrod", i106);
        rgbToName.put(i106, "palegoldenrod");
        Integer i107 = new Integer(10025880);
        nameToRgb.put("palegreen", i107);
        rgbToName.put(i107, "palegreen");
        Integer i108 = new Integer(11529966);
        nameToRgb.put("paleturquoise", i108);
        rgbToName.put(i108, "paleturquoise");
        Integer i109 = new Integer(14381203);
        nameToRgb.put("palevioletred", i109);
        rgbToName.put(i109, "palevioletred");
        Integer i110 = new Integer(16773077);
        nameToRgb.put("papayawhip", i110);
        rgbToName.put(i110, "papayawhip");
        Integer i111 = new Integer(16767673);
        nameToRgb.put("peachpuff", i111);
        rgbToName.put(i111, "peachpuff");
        Integer i112 = new Integer(13468991);
        nameToRgb.put("peru", i112);
        rgbToName.put(i112, "peru");
        Integer i113 = new Integer(16761035);
        nameToRgb.put("pink", i113);
        rgbToName.put(i113, "pink");
        Integer i114 = new Integer(14524637);
        nameToRgb.put("plum", i114);
        rgbToName.put(i114, "plum");
        Integer i115 = new Integer(11591910);
        nameToRgb.put("powderblue", i115);
        rgbToName.put(i115, "powderblue");
        Integer i116 = new Integer(8388736);
        nameToRgb.put("purple", i116);
        rgbToName.put(i116, "purple");
        // 16711680 is 255 << 16, with bits set only in the red byte, so parseColor gives 255, 0,
        // 0.
        Integer i117 = new Integer(16711680);
        nameToRgb.put("red", i117);
        rgbToName.put(i117, "red");
        Integer i118 = new Integer(12357519);
        nameToRgb.put("rosybrown", i118);
        rgbToName.put(i118, "rosybrown");
        Integer i119 = new Integer(4286945);
        nameToRgb.put("royalblue", i119);
        rgbToName.put(i119, "royalblue");
        Integer i120 = new Integer(9127187);
        nameToRgb.put("saddlebrown", i120);
        rgbToName.put(i120, "saddlebrown");
        Integer i121 = new Integer(16416882);
        nameToRgb.put("salmon", i121);
        rgbToName.put(i121, "salmon");
        Integer i122 = new Integer(16032864);
        nameToRgb.put("sandybrown", i122);
        rgbToName.put(i122, "sandybrown");
        Integer i123 = new Integer(3050327);
        nameToRgb.put("seagreen", i123);
        rgbToName.put(i123, "seagreen");
        Integer i124 = new Integer(16774638);
        nameToRgb.put("seashell", i124);
        rgbToName.put(i124, "seashell");
        Integer i125 = new Integer(10506797);
        nameToRgb.put("sienna", i125);
        rgbToName.put(i125, "sienna");
        Integer i126 = new Integer(12632256);
        nameToRgb.put("silver", i126);
        rgbToName.put(i126, "silver");
        Integer i127 = new Integer(8900331);
        nameToRgb.put("skyblue", i127);
        rgbToName.put(i127, "skyblue");
        Integer i128 = new Integer(6970061);
        nameToRgb.put("slateblue", i128);
        rgbToName.put(i128, "slateblue");
        // 7372944 splits into 112, 128 and 144; as with the other guarded pairs, the flag picks
        // slategrey when true and slategray when false.
        Integer i129 = new Integer(7372944);
        nameToRgb.put("slategray", i129);
        if(!greySpellingEnabled)
            rgbToName.put(i129, "slategray");
        Integer i130 = new Integer(7372944);
        nameToRgb.put("slategrey", i130);
        if(greySpellingEnabled)
            rgbToName.put(i130, "slategrey");
        Integer i131 = new Integer(16775930);
        nameToRgb.put("snow", i131);
        rgbToName.put(i131, "snow");
        Integer i132 = new Integer(65407);
        nameToRgb.put("springgreen", i132);
        rgbToName.put(i132, "springgreen");
        Integer i133 = new Integer(4620980);
        nameToRgb.put("steelblue", i133);
        rgbToName.put(i133, "steelblue");
        Integer i134 = new Integer(13808780);
        nameToRgb.put("tan", i134);
        rgbToName.put(i134, "tan");
        Integer i135 = new Integer(32896);
        nameToRgb.put("teal", i135);
        rgbToName.put(i135, "teal");
        Integer i136 = new Integer(14204888);
        nameToRgb.put("thistle", i136);
        rgbToName.put(i136, "thistle");
        Integer i137 = new Integer(16737095);
        nameToRgb.put("tomato", i137);
        rgbToName.put(i137, "tomato");
        Integer i138 = new Integer(4251856);
        nameToRgb.put("turquoise", i138);
        rgbToName.put(i138, "turquoise");
        Integer i139 = new Integer(15631086);
        nameToRgb.put("violet", i139);
        rgbToName.put(i139, "violet");
        Integer i140 = new Integer(16113331);
        nameToRgb.put("wheat", i140);
        rgbToName.put(i140, "wheat");
        // 16777215 is the largest value the packing can hold, every component 255; since no entry
        // exceeds it, the unmasked rgb >>> 16 in parseColor stays within 0 to 255.
        Integer i141 = new Integer(16777215);
        nameToRgb.put("white", i141);
        rgbToName.put(i141, "white");
        Integer i142 = new Integer(16119285);
        nameToRgb.put("whitesmoke", i142);
        rgbToName.put(i142, "whitesmoke");
        Integer i143 = new Integer(16776960);
        nameToRgb.put("yellow", i143);
        rgbToName.put(i143, "yellow");
        // A new colour must be put into nameToRgb, and into rgbToName unless its value is already
        // there, or nameOf will not find it.
        Integer i144 = new Integer(10145074);
        nameToRgb.put("yellowgreen", i144);
        rgbToName.put(i144, "yellowgreen");
    }

    /**
     * Synchronized so that concurrent first calls build only one instance; every later call
     * returns the stored instance.
     */
    public static synchronized ColorNames getInstance()
    {
        if(instance == null)
            instance = new ColorNames();
        return instance;
    }

    /**
     * Returns null when the packed value has no entry; a colour with components 1, 2, 3 packs to
     * 65536 + 512 + 3 = 66051, which no entry holds.
     */
    public String nameOf(RgbColor color)
    {
        // This matches the constructor's packing only when each component lies in 0 to 255; for
        // example 240, 248, 255 gives 15728640 + 63488 + 255 = 15792383, which is aliceblue.
        Integer colorVal = new Integer((color.getRed() << 16) + (color.getGreen() << 8) + color.getBlue());
        return (String)rgbToName.get(colorVal);
    }

    /**
     * Case-insensitive, so "AliceBlue" finds the aliceblue entry; a null name throws
     * NullPointerException at toLowerCase, and an unknown name returns null.
     */
    public RgbColor parseColor(String name)
    {
        RgbColor result = null;
        Integer colorCode = (Integer)nameToRgb.get(name.toLowerCase());
        if(colorCode != null)
        {
            int rgb = colorCode.intValue();
            // Unpacks in the reverse order of nameOf: >>> 16 takes the red byte, >>> 8 then & 0xff
            // the green byte, and & 0xff alone the blue byte; coral, 16744272, gives 255, 127 and
            // 80.
            result = new RgbColor(rgb >>> 16, rgb >>> 8 & 0xff, rgb & 0xff);
        }
        return result;
    }

}
