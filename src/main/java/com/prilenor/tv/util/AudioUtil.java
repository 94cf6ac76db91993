/*
 * Defines a catalogue of sound clips as an enum whose constants each carry a name string, next to
 * a static list of MediaPlayer objects. The name is set once by the enum constructor and read
 * through the name field. The strings fall into four groups: numbered clips under "num/", bare
 * digits and place-value characters, prompt phrases used as their own names, and one path under
 * "music/".
 */
package com.prilenor.tv.util;

import android.media.MediaPlayer;

import java.util.LinkedList;
import java.util.List;

public class AudioUtil {
    /**
     * A static field, so one list is shared by every user of the class in the process; LinkedList
     * is not synchronized, so any use from more than one thread needs outside locking.
     */
    static List<MediaPlayer> players = new LinkedList<MediaPlayer>();

    /**
     * Each constant's string is its clip name; declaration order fixes the ordinals, so inserting
     * a constant shifts the ordinal of every constant after it.
     */
    public enum Audio{


        /**
         * _1 through _120 each carry "num/" followed by the same number, so _42 carries "num/42";
         * as they are declared first and in order, the ordinal of _N is N - 1.
         */
        _1("num/1"),
        _2("num/2"),
        _3("num/3"),
        _4("num/4"),
        _5("num/5"),
        _6("num/6"),
        _7("num/7"),
        _8("num/8"),
        _9("num/9"),
        _10("num/10"),
        _11("num/11"),
        _12("num/12"),
        _13("num/13"),
        _14("num/14"),
        _15("num/15"),
        _16("num/16"),
        _17("num/17"),
        _18("num/18"),
        _19("num/19"),
        _20("num/20"),
        _21("num/21"),
        _22("num/22"),
        _23("num/23"),
        _24("num/24"),
        _25("num/25"),
        _26("num/26"),
        _27("num/27"),
        _28("num/28"),
        _29("num/29"),
        _30("num/30"),
        _31("num/31"),
        _32("num/32"),
        _33("num/33"),
        _34("num/34"),
        _35("num/35"),
        _36("num/36"),
        _37("num/37"),
        _38("num/38"),
        _39("num/39"),
        _40("num/40"),
        _41("num/41"),
        _42("num/42"),
        _43("num/43"),
        _44("num/44"),
        _45("num/45"),
        _46("num/46"),
        _47("num/47"),
        _48("num/48"),
        _49("num/49"),
        _50("num/50"),
        _51("num/51"),
        _52("num/52"),
        _53("num/53"),
        _54("num/54"),
        _55("num/55"),
        _56("num/56"),
        _57("num/57"),
        _58("num/58"),
        _59("num/59"),
        _60("num/60"),
        _61("num/61"),
        _62("num/62"),
        _63("num/63"),
        _64("num/64"),
        _65("num/65"),
        _66("num/66"),
        _67("num/67"),
        _68("num/68"),
        _69("num/69"),
        _70("num/70"),
        _71("num/71"),
        _72("num/72"),
        _73("num/73"),
        _74("num/74"),
        _75("num/75"),
        _76("num/76"),
        _77("num/77"),
        _78("num/78"),
        _79("num/79"),
        _80("num/80"),
        _81("num/81"),
        _82("num/82"),
        _83("num/83"),
        _84("num/84"),
        _85("num/85"),
        _86("num/86"),
        _87("num/87"),
        _88("num/88"),
        _89("num/89"),
        _90("num/90"),
        _91("num/91"),
        _92("num/92"),
        _93("num/93"),
        _94("num/94"),
        _95("num/95"),
        _96("num/96"),
        _97("num/97"),
        _98("num/98"),
        _99("num/99"),
        _100("num/100"),
        _101("num/101"),
        _102("num/102"),
        _103("num/103"),
        _104("num/104"),
        _105("num/105"),
        _106("num/106"),
        _107("num/107"),
        _108("num/108"),
        _109("num/109"),
        _110("num/110"),
        _111("num/111"),
        _112("num/112"),
        _113("num/113"),
        _114("num/114"),
        _115("num/115"),
        _116("num/116"),
        _117("num/117"),
        _118("num/118"),
        _119("num/119"),
        _120("num/120"),
        /**
         * _COMB_0 to _COMB_9 carry bare digits, and _COMB_10 to _COMB_10000 carry one place-value
         * character each (ten, hundred, thousand, ten thousand), with no "num/" prefix.
         */
        _COMB_0("0"),
        _COMB_1("1"),
        _COMB_2("2"),
        _COMB_3("3"),
        _COMB_4("4"),
        _COMB_5("5"),
        _COMB_6("6"),
        _COMB_7("7"),
        _COMB_8("8"),
        _COMB_9("9"),
        _COMB_10("十"),
        _COMB_100("百"),
        _COMB_1000("千"),
        _COMB_10000("万"),
        /**
         * From here on, each name is the prompt text or label itself rather than a numbered path.
         */
        GO("GO"),
        _321GO("321GO"),
        TIMES("次"),
        DI("滴"),
        SECOND("秒"),
        MINUTE("分钟"),
        CONGURATOLATION_FINISH("恭喜你完成训练"),
        HOLD("坚持"),
        REST_FINISH_GO_NEXT("休息结束下一个动作"),
        REST_FINISH("休息结束"),
        REST("休息一下吧"),
        READY("准备"),
        READY_FIRST("准备好了吗 第一个动作"),
        LAST_FIVE_MINUTES("最后5秒"),
        LAST_MOV("最后一个动作"),
        NEXT_MOV("下一个动作"),
        HOLD_ENDLESS("做到力竭"),
        /**
         * The only constant under "music/"; its name holds a space and hyphens, so any path built
         * from it must keep those characters as they are.
         */
        MainHighIntensity("music/Main-High Intensity");
        /**
         * Package-private and not final, so code in this package can read it and could reassign
         * it; inside this enum only the constructor sets it.
         */
        String name;
        /**
         * Stores the given string unchanged; enum constructors are implicitly private and run once
         * per constant when the enum class is initialised.
         */
        Audio( String name){
            this.name = name;

        }
    }

}
