package com.selvavio.andr.util;

/**
 * Holds only the static lookup and keeps no state, so calls from any thread give the same result.
 */
public class IconUtils {
    /**
     * Matching is exact and case-sensitive, because a string switch compares with equals after a
     * hash check. A null argument throws NullPointerException at the switch, since the selector's
     * hashCode is called.
     */
    public static String getString(String string){
        // This default is kept when no case matches, so an empty return means the key was unknown.
        String ret = "";
        switch (string){
            case "f101":
                ret = "\uf101";
                break;
            case "f102":
                ret = "\uf102";
                break;
            case "f103":
                ret = "\uf103";
                break;
            case "f104":
                ret = "\uf104";
                break;
            case "f105":
                ret = "\uf105";
                break;
            case "f106":
                ret = "\uf106";
                break;
            case "f107":
                ret = "\uf107";
                break;
            case "f108":
                ret = "\uf108";
                break;
            case "f109":
                ret = "\uf109";
                break;
            case "f110":
                ret = "\uf110";
                break;
            case "f111":
                ret = "\uf111";
                break;
            case "f112":
                ret = "\uf112";
                break;
            case "f113":
                ret = "\uf113";
                break;
            case "f114":
                ret = "\uf114";
                break;
            case "f115":
                ret = "\uf115";
                break;
            case "f116":
                ret = "\uf116";
                break;
            case "f117":
                ret = "\uf117";
                break;
            case "f118":
                ret = "\uf118";
                break;
            case "f119":
                ret = "\uf119";
                break;
            // The keys f10a to f10f sit after f119 in source order, and order has no effect on
            // which case matches. A new key can go anywhere as long as it is unique, because a
            // duplicate case label fails to compile.
            case "f10a":
                ret = "\uf10a";
                break;
            case "f10b":
                ret = "\uf10b";
                break;
            case "f10c":
                ret = "\uf10c";
                break;
            case "f10d":
                ret = "\uf10d";
                break;
            case "f10e":
                ret = "\uf10e";
                break;
            case "f10f":
                ret = "\uf10f";
                break;
            case "f120":
                ret = "\uf120";
                break;
            case "f121":
                ret = "\uf121";
                break;
            case "f122":
                ret = "\uf122";
                break;
            case "f123":
                ret = "\uf123";
                break;
            case "f124":
                ret = "\uf124";
                break;
            case "f125":
                ret = "\uf125";
                break;
            case "f126":
                ret = "\uf126";
                break;
            case "f127":
                ret = "\uf127";
                break;
            case "f128":
                ret = "\uf128";
                break;
            case "f129":
                ret = "\uf129";
                break;
            case "f11a":
                ret = "\uf11a";
                break;
            case "f11b":
                ret = "\uf11b";
                break;
            case "f11c":
                ret = "\uf11c";
                break;
            case "f11d":
                ret = "\uf11d";
                break;
            case "f11e":
                ret = "\uf11e";
                break;
            case "f11f":
                ret = "\uf11f";
                break;
            case "f130":
                ret = "\uf130";
                break;
            case "f131":
                ret = "\uf131";
                break;
            case "f132":
                ret = "\uf132";
                break;
            case "f133":
                ret = "\uf133";
                break;
            case "f134":
                ret = "\uf134";
                break;
            case "f135":
                ret = "\uf135";
                break;
            case "f136":
                ret = "\uf136";
                break;
            case "f137":
                ret = "\uf137";
                break;
            case "f138":
                ret = "\uf138";
                break;
            case "f139":
                ret = "\uf139";
                break;
            case "f12a":
                ret = "\uf12a";
                break;
            case "f12b":
                ret = "\uf12b";
                break;
            case "f12c":
                ret = "\uf12c";
                break;
            case "f12d":
                ret = "\uf12d";
                break;
            case "f12e":
                ret = "\uf12e";
                break;
            case "f12f":
                ret = "\uf12f";
                break;
            // These last three keys, f140 to f142, end the range; a key such as "f143" is not
            // listed and returns "".
            case "f140":
                ret = "\uf140";
                break;
            case "f141":
                ret = "\uf141";
                break;
            case "f142":
                ret = "\uf142";
                break;
            case "f13a":
                ret = "\uf13a";
                break;
            case "f13b":
                ret = "\uf13b";
                break;
            case "f13c":
                ret = "\uf13c";
                break;
            case "f13d":
                ret = "\uf13d";
                break;
            case "f13e":
                ret = "\uf13e";
                break;
            case "f13f":
                ret = "\uf13f";
                break;
        }
        // Returns either one char or the empty string and never null, so the length is 1 exactly
        // when the key was known.
        return ret;
    }

}
