/*
 * Holds fixed tables of integer ids as public static arrays, one per field, with no methods or
 * state beyond these constants. Each array keeps its ids in strictly ascending order, with the
 * smaller ids (those starting 1684) ahead of the larger ones (starting 21309), and that order has
 * to be kept when an id is added. Entries are reached by position, so inserting or removing one
 * shifts every later position by one. Many ids recur across arrays, but each field is its own
 * array object, so identical contents never make two fields the same array.
 */
package app.attrs;

/**
 * Attribute id arrays used for styled attribute lookups.
 */
public final class AttrIds {
    /**
     * 29 ids, so positions run 0 to 28, from 2130903092 at 0 to 2130903777 at 28. Five of them
     * (2130903092, 2130903094, 2130903337, 2130903693, 2130903777) also make up most of attrIdsE,
     * where they sit at positions 0, 1, 3, 4 and 5 instead of 0, 1, 13, 26 and 28 here.
     */
    public static final int[] attrIdsA = {
            2130903092,
            2130903094,
            2130903095,
            2130903204,
            2130903205,
            2130903206,
            2130903207,
            2130903208,
            2130903209,
            2130903223,
            2130903241,
            2130903242,
            2130903262,
            2130903337,
            2130903342,
            2130903350,
            2130903351,
            2130903353,
            2130903363,
            2130903375,
            2130903473,
            2130903521,
            2130903549,
            2130903553,
            2130903554,
            2130903690,
            2130903693,
            2130903767,
            2130903777
    };
    /**
     * Single id, so the only valid position is 0; the same value also opens attrIdsBigO and
     * attrIdsI0.
     */
    public static final int[] attrIdsB = {
            16842931
    };
    /**
     * Single id at position 0; the same value is at position 0 of attrIdsBigA, 3 of attrIdsBigK
     * and 11 of attrIdsBigM.
     */
    public static final int[] attrIdsC = {
            16843071
    };
    /**
     * Empty, length 0: every position is out of range and a loop over it runs zero times.
     */
    public static final int[] attrIdsD = {
    };
    /**
     * Six ids at positions 0 to 5; only 2130903182, at position 2, is not also in attrIdsA.
     */
    public static final int[] attrIdsE = {
            2130903092,
            2130903094,
            2130903182,
            2130903337,
            2130903693,
            2130903777
    };
    public static final int[] attrIdsF = {
            2130903270,
            2130903366
    };
    /**
     * Five ids; the one smaller value, 16842755, takes position 0, so the larger ids start at 1.
     * That value is also the whole of attrIdsBigS and attrIdsB0 and opens attrIdsW0.
     */
    public static final int[] attrIdsG = {
            16842755,
            2130903040,
            2130903226,
            2130903227,
            2130903725
    };
    /**
     * Eight ids; 16842994 at position 0 precedes seven larger ones at 1 to 7, and it is at
     * position 1 in both attrIdsW0Big and attrIdsH1.
     */
    public static final int[] attrIdsH = {
            16842994,
            2130903135,
            2130903136,
            2130903461,
            2130903462,
            2130903517,
            2130903595,
            2130903597
    };
    /**
     * Six ids, all in the smaller range, at positions 0 to 5. attrIdsS0Big holds the same six
     * values in the same order, yet it is a distinct array object, so the two fields are never
     * equal by reference.
     */
    public static final int[] attrIdsI = {
            16843036,
            16843156,
            16843157,
            16843158,
            16843532,
            16843533
    };
    /**
     * Two ids; 16843161, at position 1 here, is at position 0 in attrIdsK and is the whole of
     * attrIdsT0Big, so its index depends on which array is used.
     */
    public static final int[] attrIdsJ = {
            16842960,
            16843161
    };
    /**
     * Four ids: 16843161 first, then the consecutive values 16843849 to 16843851 at positions 1 to
     * 3.
     */
    public static final int[] attrIdsK = {
            16843161,
            16843849,
            16843850,
            16843851
    };
    /**
     * Six ids: three smaller at positions 0 to 2, three larger at 3 to 5. 2130903262 at position 3
     * is also held by attrIdsA, attrIdsX, attrIdsBigV, attrIdsC0Big and attrIdsQ0Big, each time at
     * a different position.
     */
    public static final int[] attrIdsL = {
            16842964,
            16843919,
            16844096,
            2130903262,
            2130903271,
            2130903451
    };
    /**
     * Four consecutive ids, 2130903680 to 2130903683, so each position equals the value minus
     * 2130903680; any insertion breaks that relation.
     */
    public static final int[] attrIdsM = {
            2130903680,
            2130903681,
            2130903682,
            2130903683
    };
    public static final int[] attrIdsN = {
            2130903445,
            2130903446
    };
    /**
     * Four ids: 16843033 at 0, then 2130903611, 2130903765 and 2130903766 at 1 to 3.
     */
    public static final int[] attrIdsO = {
            16843033,
            2130903611,
            2130903765,
            2130903766
    };
    /**
     * Four ids; the smaller 16843074 at position 0 also opens attrIdsBigD and is at position 2 of
     * attrIdsV0Big, behind two smaller values there.
     */
    public static final int[] attrIdsP = {
            16843074,
            2130903762,
            2130903763,
            2130903764
    };
    /**
     * Seven ids, all smaller-range; 16842804 at position 0 also opens attrIdsR, attrIdsBigB and
     * attrIdsB1.
     */
    public static final int[] attrIdsQ = {
            16842804,
            16843117,
            16843118,
            16843119,
            16843120,
            16843666,
            16843667
    };
    /**
     * 21 ids at positions 0 to 20: 16842804 at 0, then twenty larger ids. 2130903309, 2130903317,
     * 2130903726 and 2130903752, at positions 15, 16, 19 and 20 here, are the last four ids of
     * attrIdsZ0Big, at 12 to 15 there.
     */
    public static final int[] attrIdsR = {
            16842804,
            2130903087,
            2130903088,
            2130903089,
            2130903090,
            2130903091,
            2130903246,
            2130903247,
            2130903248,
            2130903249,
            2130903251,
            2130903252,
            2130903253,
            2130903254,
            2130903306,
            2130903309,
            2130903317,
            2130903383,
            2130903455,
            2130903726,
            2130903752
    };
    /**
     * 125 ids at positions 0 to 124, the longest array here: two smaller ids at 0 and 1, then 123
     * larger ones. The larger ids come in consecutive stretches broken by gaps (2130903041 to
     * 2130903053, then 2130903055 onward), so a value's position cannot be computed from the value
     * and has to be found by scanning or searching the sorted array.
     */
    public static final int[] attrIdsS = {
            16842839,
            16842926,
            2130903041,
            2130903042,
            2130903043,
            2130903044,
            2130903045,
            2130903046,
            2130903047,
            2130903048,
            2130903049,
            2130903050,
            2130903051,
            2130903052,
            2130903053,
            2130903055,
            2130903056,
            2130903057,
            2130903058,
            2130903059,
            2130903060,
            2130903061,
            2130903062,
            2130903063,
            2130903064,
            2130903065,
            2130903066,
            2130903067,
            2130903068,
            2130903069,
            2130903070,
            2130903071,
            2130903074,
            2130903075,
            2130903076,
            2130903077,
            2130903078,
            2130903086,
            2130903114,
            2130903128,
            2130903129,
            2130903130,
            2130903131,
            2130903132,
            2130903137,
            2130903138,
            2130903149,
            2130903154,
            2130903188,
            2130903189,
            2130903190,
            2130903191,
            2130903192,
            2130903193,
            2130903194,
            2130903195,
            2130903196,
            2130903198,
            2130903216,
            2130903238,
            2130903239,
            2130903240,
            2130903243,
            2130903245,
            2130903256,
            2130903257,
            2130903259,
            2130903260,
            2130903261,
            2130903350,
            2130903362,
            2130903457,
            2130903458,
            2130903459,
            2130903460,
            2130903463,
            2130903464,
            2130903465,
            2130903466,
            2130903467,
            2130903468,
            2130903469,
            2130903470,
            2130903471,
            2130903534,
            2130903535,
            2130903536,
            2130903548,
            2130903550,
            2130903567,
            2130903569,
            2130903570,
            2130903571,
            2130903581,
            2130903583,
            2130903584,
            2130903585,
            2130903608,
            2130903609,
            2130903697,
            2130903737,
            2130903738,
            2130903739,
            2130903740,
            2130903742,
            2130903743,
            2130903744,
            2130903745,
            2130903748,
            2130903749,
            2130903779,
            2130903780,
            2130903781,
            2130903782,
            2130903804,
            2130903808,
            2130903809,
            2130903810,
            2130903811,
            2130903812,
            2130903813,
            2130903814,
            2130903815,
            2130903816,
            2130903817
    };
    /**
     * Three ids; 2130903614 at position 1 is also at position 1 in attrIdsBigE and attrIdsBigF.
     */
    public static final int[] attrIdsT = {
            2130903613,
            2130903614,
            2130903661
    };
    /**
     * Three ids; 2130903612 is at position 0 here and in attrIdsBigE, attrIdsBigF and
     * attrIdsN0Big, and 2130903662 recurs in all three of those as well.
     */
    public static final int[] attrIdsU = {
            2130903612,
            2130903631,
            2130903662
    };
    /**
     * Eight ids in two consecutive runs of four: 2130903109 to 2130903112 at positions 0 to 3 and
     * 2130903523 to 2130903526 at 4 to 7.
     */
    public static final int[] attrIdsV = {
            2130903109,
            2130903110,
            2130903111,
            2130903112,
            2130903523,
            2130903524,
            2130903525,
            2130903526
    };
    /**
     * Six ids; 2130903279 to 2130903282 are consecutive at positions 1 to 4, between 2130903096 at
     * 0 and 2130903343 at 5.
     */
    public static final int[] attrIdsW = {
            2130903096,
            2130903279,
            2130903280,
            2130903281,
            2130903282,
            2130903343
    };
    /**
     * Ten ids at positions 0 to 9. Five of them (2130903262, 2130903369, 2130903374, 2130903380,
     * 2130903494) also appear in attrIdsC0Big, where three smaller ids come first and push each
     * later; 2130903262 is at 0 here and 3 there.
     */
    public static final int[] attrIdsX = {
            2130903262,
            2130903369,
            2130903371,
            2130903373,
            2130903374,
            2130903378,
            2130903379,
            2130903380,
            2130903382,
            2130903494
    };
    /**
     * Four ids at positions 0 to 3; 2130903105, which falls between the second and third values,
     * is not here but is the only id of attrIdsL0Big.
     */
    public static final int[] attrIdsY = {
            2130903103,
            2130903104,
            2130903106,
            2130903107
    };
    public static final int[] attrIdsZ = {
            2130903079
    };
    /**
     * Thirteen ids: the consecutive smaller pair 16843071 and 16843072 at 0 and 1, then 2130903141
     * to 2130903146 at 2 to 7 and 2130903210 to 2130903214 at 8 to 12.
     */
    public static final int[] attrIdsBigA = {
            16843071,
            16843072,
            2130903141,
            2130903142,
            2130903143,
            2130903144,
            2130903145,
            2130903146,
            2130903210,
            2130903211,
            2130903212,
            2130903213,
            2130903214
    };
    /**
     * 34 ids at positions 0 to 33: five smaller ids at 0 to 4, then 29 larger. 2130903575 and
     * 2130903593, at positions 30 and 31, recur in attrIdsBigV, and 2130903175 recurs in
     * attrIdsM0Big.
     */
    public static final int[] attrIdsBigB = {
            16842804,
            16842923,
            16843039,
            16843087,
            16843237,
            2130903151,
            2130903152,
            2130903153,
            2130903155,
            2130903156,
            2130903157,
            2130903159,
            2130903160,
            2130903161,
            2130903162,
            2130903163,
            2130903164,
            2130903169,
            2130903170,
            2130903171,
            2130903175,
            2130903176,
            2130903177,
            2130903178,
            2130903179,
            2130903180,
            2130903181,
            2130903341,
            2130903354,
            2130903358,
            2130903575,
            2130903593,
            2130903750,
            2130903753
    };
    /**
     * Six ids; 2130903165 to 2130903167 at positions 1 to 3 are values that attrIdsBigB skips
     * between its 2130903164 and 2130903169.
     */
    public static final int[] attrIdsBigC = {
            2130903150,
            2130903165,
            2130903166,
            2130903167,
            2130903598,
            2130903599
    };
    /**
     * Nine ids: 16843074 at 0, 2130903556 at 1, the run 2130903558 to 2130903563 at 2 to 7, and
     * 2130903596 at 8. The skipped 2130903557 is in attrIdsBigP.
     */
    public static final int[] attrIdsBigD = {
            16843074,
            2130903556,
            2130903558,
            2130903559,
            2130903560,
            2130903561,
            2130903562,
            2130903563,
            2130903596
    };
    /**
     * 18 ids at positions 0 to 17. Against attrIdsBigF it has 2130903668 and lacks 2130903632,
     * 2130903672, 2130903673, 2130903675 and 2130903676, so 2130903645 is at 8 here and 9 there,
     * and 2130903674 is last here at 17 but at 19 there.
     */
    public static final int[] attrIdsBigE = {
            2130903612,
            2130903614,
            2130903618,
            2130903619,
            2130903620,
            2130903621,
            2130903622,
            2130903623,
            2130903645,
            2130903662,
            2130903665,
            2130903666,
            2130903667,
            2130903668,
            2130903669,
            2130903670,
            2130903671,
            2130903674
    };
    /**
     * 22 ids at positions 0 to 21; its first eight ids match attrIdsBigE one for one, so positions
     * 0 to 7 agree between the two arrays and differ from 8 on.
     */
    public static final int[] attrIdsBigF = {
            2130903612,
            2130903614,
            2130903618,
            2130903619,
            2130903620,
            2130903621,
            2130903622,
            2130903623,
            2130903632,
            2130903645,
            2130903662,
            2130903665,
            2130903666,
            2130903667,
            2130903669,
            2130903670,
            2130903671,
            2130903672,
            2130903673,
            2130903674,
            2130903675,
            2130903676
    };
    /**
     * Sixteen ids at positions 0 to 15; 2130903272 to 2130903278 form a consecutive run at 3 to 9,
     * and 2130903767 at 13 also appears in attrIdsA and attrIdsD1.
     */
    public static final int[] attrIdsBigG = {
            2130903185,
            2130903186,
            2130903215,
            2130903272,
            2130903273,
            2130903274,
            2130903275,
            2130903276,
            2130903277,
            2130903278,
            2130903576,
            2130903578,
            2130903685,
            2130903767,
            2130903768,
            2130903778
    };
    public static final int[] attrIdsBigH = {
            2130903390,
            2130903391
    };
    /**
     * Three ids: two smaller, then 2130903080. 16843173 at position 0 also opens attrIdsF0, and
     * 16843551 recurs in attrIdsBigM.
     */
    public static final int[] attrIdsBigI = {
            16843173,
            16843551,
            2130903080
    };
    public static final int[] attrIdsBigJ = {
            16843015,
            2130903133,
            2130903139,
            2130903140
    };
    /**
     * 60 ids at positions 0 to 59: five smaller, then 2130903100, 2130903101, 2130903148,
     * 2130903200 and 2130903201 at 5 to 9, then a run from 2130903392 to 2130903441 that skips
     * 2130903433, then 2130903444 at 59. Inside the run a position is the value minus 2130903392
     * plus 10 up to 2130903432 (at 50); from 2130903434 (at 51) on, it is one less. 2130903433
     * appears in attrIdsBigO.
     */
    public static final int[] attrIdsBigK = {
            16842948,
            16843039,
            16843040,
            16843071,
            16843072,
            2130903100,
            2130903101,
            2130903148,
            2130903200,
            2130903201,
            2130903392,
            2130903393,
            2130903394,
            2130903395,
            2130903396,
            2130903397,
            2130903398,
            2130903399,
            2130903400,
            2130903401,
            2130903402,
            2130903403,
            2130903404,
            2130903405,
            2130903406,
            2130903407,
            2130903408,
            2130903409,
            2130903410,
            2130903411,
            2130903412,
            2130903413,
            2130903414,
            2130903415,
            2130903416,
            2130903417,
            2130903418,
            2130903419,
            2130903420,
            2130903421,
            2130903422,
            2130903423,
            2130903424,
            2130903425,
            2130903426,
            2130903427,
            2130903428,
            2130903429,
            2130903430,
            2130903431,
            2130903432,
            2130903434,
            2130903435,
            2130903436,
            2130903437,
            2130903438,
            2130903439,
            2130903440,
            2130903441,
            2130903444
    };
    public static final int[] attrIdsBigL = {
            2130903202,
            2130903263
    };
    /**
     * 80 ids at positions 0 to 79, 27 smaller and 53 larger. It shares attrIdsBigK's 2130903392 to
     * 2130903441 run, also without 2130903433, but lacks 2130903200 and 2130903444. With 27
     * smaller ids plus 2130903100, 2130903101, 2130903148 and 2130903201 ahead of it, 2130903392
     * sits at position 31 here against 10 in attrIdsBigK.
     */
    public static final int[] attrIdsBigM = {
            16842948,
            16842960,
            16842972,
            16842996,
            16842997,
            16842999,
            16843000,
            16843001,
            16843002,
            16843039,
            16843040,
            16843071,
            16843072,
            16843551,
            16843552,
            16843553,
            16843554,
            16843555,
            16843556,
            16843557,
            16843558,
            16843559,
            16843560,
            16843701,
            16843702,
            16843770,
            16843840,
            2130903100,
            2130903101,
            2130903148,
            2130903201,
            2130903392,
            2130903393,
            2130903394,
            2130903395,
            2130903396,
            2130903397,
            2130903398,
            2130903399,
            2130903400,
            2130903401,
            2130903402,
            2130903403,
            2130903404,
            2130903405,
            2130903406,
            2130903407,
            2130903408,
            2130903409,
            2130903410,
            2130903411,
            2130903412,
            2130903413,
            2130903414,
            2130903415,
            2130903416,
            2130903417,
            2130903418,
            2130903419,
            2130903420,
            2130903421,
            2130903422,
            2130903423,
            2130903424,
            2130903425,
            2130903426,
            2130903427,
            2130903428,
            2130903429,
            2130903430,
            2130903431,
            2130903432,
            2130903434,
            2130903435,
            2130903436,
            2130903437,
            2130903438,
            2130903439,
            2130903440,
            2130903441
    };
    /**
     * Two ids; 2130903684 comes right after attrIdsM's run of 2130903680 to 2130903683 but is not
     * in that array.
     */
    public static final int[] attrIdsBigN = {
            2130903381,
            2130903684
    };
    /**
     * Seven ids: 16842931 at 0, 2130903387 to 2130903389 at 1 to 3, then 2130903433, 2130903442
     * and 2130903443, values that the runs of attrIdsBigK and attrIdsBigM leave out.
     */
    public static final int[] attrIdsBigO = {
            16842931,
            2130903387,
            2130903388,
            2130903389,
            2130903433,
            2130903442,
            2130903443
    };
    /**
     * Twelve ids: 2130903230 to 2130903233 at 0 to 3, 2130903557 and 2130903564 at 4 and 5,
     * 2130903600 to 2130903603 at 6 to 9, and 2130903754 and 2130903755 at 10 and 11.
     */
    public static final int[] attrIdsBigP = {
            2130903230,
            2130903231,
            2130903232,
            2130903233,
            2130903557,
            2130903564,
            2130903600,
            2130903601,
            2130903602,
            2130903603,
            2130903754,
            2130903755
    };
    /**
     * Five ids; 2130903573 and 2130903574 at positions 3 and 4 are consecutive.
     */
    public static final int[] attrIdsBigQ = {
            2130903449,
            2130903450,
            2130903568,
            2130903573,
            2130903574
    };
    /**
     * Two ids that are also positions 0 and 1 of attrIdsN0, so an index below 2 names the same id
     * in both arrays.
     */
    public static final int[] attrIdsBigR = {
            2130903117,
            2130903118
    };
    /**
     * Single id with the same value as attrIdsB0 and the first id of attrIdsG and attrIdsW0, held
     * in a separate array object.
     */
    public static final int[] attrIdsBigS = {
            16842755
    };
    /**
     * Eight ids at positions 0 to 7, with no consecutive pair except 2130903084 and 2130903085 at
     * 0 and 1.
     */
    public static final int[] attrIdsBigT = {
            2130903084,
            2130903085,
            2130903099,
            2130903187,
            2130903250,
            2130903320,
            2130903607,
            2130903758
    };
    /**
     * Three consecutive ids, 2130903235 to 2130903237.
     */
    public static final int[] attrIdsBigU = {
            2130903235,
            2130903236,
            2130903237
    };
    /**
     * Thirteen ids at 0 to 12. 2130903096 and 2130903097 at 0 and 1 are at 4 and 5 in attrIdsL0,
     * after four smaller ids, and at 1 and 2 in attrIdsG1.
     */
    public static final int[] attrIdsBigV = {
            2130903096,
            2130903097,
            2130903113,
            2130903262,
            2130903283,
            2130903284,
            2130903341,
            2130903352,
            2130903491,
            2130903552,
            2130903575,
            2130903593,
            2130903800
    };
    public static final int[] attrIdsBigW = {
            2130903102
    };
    public static final int[] attrIdsBigX = {
            2130903376,
            2130903456
    };
    /**
     * Six consecutive ids, 2130903310 to 2130903315, so each position is the value minus
     * 2130903310.
     */
    public static final int[] attrIdsBigY = {
            2130903310,
            2130903311,
            2130903312,
            2130903313,
            2130903314,
            2130903315
    };
    /**
     * Ten ids: five smaller at 0 to 4, then 2130903308, 2130903316, 2130903317, 2130903318 and
     * 2130903798 at 5 to 9; 2130903317 is also in attrIdsR and attrIdsZ0Big.
     */
    public static final int[] attrIdsBigZ = {
            16844082,
            16844083,
            16844095,
            16844143,
            16844144,
            2130903308,
            2130903316,
            2130903317,
            2130903318,
            2130903798
    };
    /**
     * Three ids; 2130903319 at position 2 directly follows 2130903318 from attrIdsBigZ.
     */
    public static final int[] attrIdsA0 = {
            16843017,
            16843264,
            2130903319
    };
    /**
     * Single id, the same value at the same position as attrIdsBigS.
     */
    public static final int[] attrIdsB0 = {
            16842755
    };
    public static final int[] attrIdsC0 = {
            2130903291,
            2130903292
    };
    /**
     * Fourteen ids: 2130903290 at 0, then the run 2130903293 to 2130903305 at 1 to 13. The two
     * values skipped between them, 2130903291 and 2130903292, make up attrIdsC0.
     */
    public static final int[] attrIdsD0 = {
            2130903290,
            2130903293,
            2130903294,
            2130903295,
            2130903296,
            2130903297,
            2130903298,
            2130903299,
            2130903300,
            2130903301,
            2130903302,
            2130903303,
            2130903304,
            2130903305
    };
    /**
     * Twelve smaller-range ids at positions 0 to 11, ending with the consecutive 16844048 to
     * 16844051 at 8 to 11.
     */
    public static final int[] attrIdsE0 = {
            16843165,
            16843166,
            16843169,
            16843170,
            16843171,
            16843172,
            16843265,
            16843275,
            16844048,
            16844049,
            16844050,
            16844051
    };
    /**
     * Two ids; 16844052 at position 1 directly follows attrIdsE0's last id, 16844051.
     */
    public static final int[] attrIdsF0 = {
            16843173,
            16844052
    };
    /**
     * Single id; the same value opens attrIdsBigK, attrIdsBigM and attrIdsI0Big and is at position
     * 1 of attrIdsH0.
     */
    public static final int[] attrIdsG0 = {
            16842948
    };
    /**
     * Nine ids: five smaller at 0 to 4, then 2130903242, 2130903244, 2130903493 and 2130903591 at
     * 5 to 8.
     */
    public static final int[] attrIdsH0 = {
            16842927,
            16842948,
            16843046,
            16843047,
            16843048,
            2130903242,
            2130903244,
            2130903493,
            2130903591
    };
    public static final int[] attrIdsI0 = {
            16842931,
            16842996,
            16842997,
            16843137
    };
    public static final int[] attrIdsJ0 = {
            16843436,
            16843437
    };
    /**
     * Twelve consecutive ids, 2130903475 to 2130903486, so each position is the value minus
     * 2130903475 and the last is at 11.
     */
    public static final int[] attrIdsK0 = {
            2130903475,
            2130903476,
            2130903477,
            2130903478,
            2130903479,
            2130903480,
            2130903481,
            2130903482,
            2130903483,
            2130903484,
            2130903485,
            2130903486
    };
    /**
     * Sixteen ids: 16843191 to 16843194 at 0 to 3, then twelve larger ones. The last two,
     * 2130903686 and 2130903687 at 14 and 15, are the whole of attrIdsM0.
     */
    public static final int[] attrIdsL0 = {
            16843191,
            16843192,
            16843193,
            16843194,
            2130903096,
            2130903097,
            2130903218,
            2130903353,
            2130903355,
            2130903356,
            2130903357,
            2130903359,
            2130903360,
            2130903575,
            2130903686,
            2130903687
    };
    /**
     * Two ids equal to the tail of attrIdsL0; each position here is 14 less than the same id's
     * position there.
     */
    public static final int[] attrIdsM0 = {
            2130903686,
            2130903687
    };
    /**
     * 32 larger-range ids at positions 0 to 31. It starts with attrIdsBigR's two ids and holds the
     * run 2130903727 to 2130903736 at positions 18 to 27.
     */
    public static final int[] attrIdsN0 = {
            2130903117,
            2130903118,
            2130903158,
            2130903168,
            2130903172,
            2130903188,
            2130903189,
            2130903195,
            2130903196,
            2130903197,
            2130903261,
            2130903307,
            2130903487,
            2130903488,
            2130903522,
            2130903577,
            2130903604,
            2130903721,
            2130903727,
            2130903728,
            2130903729,
            2130903730,
            2130903731,
            2130903732,
            2130903733,
            2130903734,
            2130903735,
            2130903736,
            2130903741,
            2130903746,
            2130903747,
            2130903751
    };
    /**
     * Four consecutive ids, 2130903495 to 2130903498.
     */
    public static final int[] attrIdsO0 = {
            2130903495,
            2130903496,
            2130903497,
            2130903498
    };
    public static final int[] attrIdsP0 = {
            16842766,
            16842960,
            16843156,
            16843230,
            16843231,
            16843232
    };
    /**
     * 23 ids: thirteen smaller at 0 to 12 and ten larger at 13 to 22. 2130903054 at position 13 is
     * the value attrIdsS skips between 2130903053 and 2130903055.
     */
    public static final int[] attrIdsQ0 = {
            16842754,
            16842766,
            16842960,
            16843014,
            16843156,
            16843230,
            16843231,
            16843233,
            16843234,
            16843235,
            16843236,
            16843237,
            16843375,
            2130903054,
            2130903072,
            2130903073,
            2130903081,
            2130903203,
            2130903359,
            2130903360,
            2130903528,
            2130903590,
            2130903783
    };
    /**
     * Nine ids: 16842926 at 0, the consecutive 16843052 to 16843057 at 1 to 6, then 2130903551 and
     * 2130903688 at 7 and 8.
     */
    public static final int[] attrIdsR0 = {
            16842926,
            16843052,
            16843053,
            16843054,
            16843055,
            16843056,
            16843057,
            2130903551,
            2130903688
    };
    public static final int[] attrIdsS0 = {
            2130903093,
            2130903258,
            2130903555,
            2130903582
    };
    /**
     * Twenty ids: the run 2130903499 to 2130903514 at 0 to 15, then 2130903822, 2130903823,
     * 2130903824 and 2130903826 at 16 to 19. attrIdsJ0Big holds those four too, along with
     * 2130903825 and 2130903827.
     */
    public static final int[] attrIdsT0 = {
            2130903499,
            2130903500,
            2130903501,
            2130903502,
            2130903503,
            2130903504,
            2130903505,
            2130903506,
            2130903507,
            2130903508,
            2130903509,
            2130903510,
            2130903511,
            2130903512,
            2130903513,
            2130903514,
            2130903822,
            2130903823,
            2130903824,
            2130903826
    };
    /**
     * Two consecutive ids, 2130903515 and 2130903516, which continue the values of attrIdsT0's
     * first run but form a separate array.
     */
    public static final int[] attrIdsU0 = {
            2130903515,
            2130903516
    };
    /**
     * Nine ids: 16842960 at 0, then eight larger ones, with 2130903544 to 2130903547 as a run at 5
     * to 8.
     */
    public static final int[] attrIdsV0 = {
            16842960,
            2130903234,
            2130903266,
            2130903269,
            2130903384,
            2130903544,
            2130903545,
            2130903546,
            2130903547
    };
    /**
     * Four ids: 16842755 and 16843245 at 0 and 1, then two larger ones.
     */
    public static final int[] attrIdsW0 = {
            16842755,
            16843245,
            2130903083,
            2130903527
    };
    public static final int[] attrIdsX0 = {
            16844014,
            2130903799
    };
    public static final int[] attrIdsY0 = {
            2130903678
    };
    public static final int[] attrIdsZ0 = {
            2130903518
    };
    public static final int[] attrIdsA0Big = {
            2130903228
    };
    public static final int[] attrIdsB0Big = {
            2130903323
    };
    /**
     * Twelve ids: three smaller at 0 to 2, then nine larger at 3 to 11.
     */
    public static final int[] attrIdsC0Big = {
            16842964,
            16842973,
            16843039,
            2130903262,
            2130903336,
            2130903369,
            2130903370,
            2130903372,
            2130903374,
            2130903377,
            2130903380,
            2130903494
    };
    public static final int[] attrIdsD0Big = {
            16842753,
            16842960
    };
    public static final int[] attrIdsE0Big = {
            2130903542,
            2130903543
    };
    /**
     * Three ids; 16843126 at position 0 is also at position 1 of attrIdsR0Big.
     */
    public static final int[] attrIdsF0Big = {
            16843126,
            16843465,
            2130903529
    };
    public static final int[] attrIdsG0Big = {
            2130903679
    };
    /**
     * Two ids, 2130903530 and 2130903533; the values between them, 2130903531 and 2130903532, are
     * in attrIdsF1.
     */
    public static final int[] attrIdsH0Big = {
            2130903530,
            2130903533
    };
    /**
     * Eleven ids: two smaller at 0 and 1, the run 2130903285 to 2130903289 at 2 to 6, then four
     * more at 7 to 10.
     */
    public static final int[] attrIdsI0Big = {
            16842948,
            16842993,
            2130903285,
            2130903286,
            2130903287,
            2130903288,
            2130903289,
            2130903386,
            2130903572,
            2130903606,
            2130903677
    };
    /**
     * Eighteen ids: the run 2130903324 to 2130903335 at 0 to 11, then 2130903822 to 2130903827 at
     * 12 to 17; 2130903822 is at 12 here but at 16 in attrIdsT0.
     */
    public static final int[] attrIdsJ0Big = {
            2130903324,
            2130903325,
            2130903326,
            2130903327,
            2130903328,
            2130903329,
            2130903330,
            2130903331,
            2130903332,
            2130903333,
            2130903334,
            2130903335,
            2130903822,
            2130903823,
            2130903824,
            2130903825,
            2130903826,
            2130903827
    };
    public static final int[] attrIdsK0Big = {
            2130903367
    };
    /**
     * Single id, 2130903105, the value missing between attrIdsY's second and third ids.
     */
    public static final int[] attrIdsL0Big = {
            2130903105
    };
    /**
     * Seventeen ids: four smaller at 0 to 3, then thirteen larger at 4 to 16, starting with
     * 2130903175, which attrIdsBigB also holds.
     */
    public static final int[] attrIdsM0Big = {
            16842970,
            16843039,
            16843296,
            16843364,
            2130903175,
            2130903199,
            2130903229,
            2130903321,
            2130903361,
            2130903385,
            2130903565,
            2130903566,
            2130903579,
            2130903580,
            2130903689,
            2130903694,
            2130903805
    };
    /**
     * 35 ids at positions 0 to 34, all between 2130903612 and 2130903663. 2130903612 at 0 and
     * 2130903662 at 33 are shared with attrIdsU, attrIdsBigE and attrIdsBigF, while none of the
     * ids between them is in attrIdsBigE or attrIdsBigF.
     */
    public static final int[] attrIdsN0Big = {
            2130903612,
            2130903615,
            2130903616,
            2130903617,
            2130903624,
            2130903625,
            2130903626,
            2130903627,
            2130903628,
            2130903629,
            2130903630,
            2130903633,
            2130903634,
            2130903635,
            2130903636,
            2130903637,
            2130903638,
            2130903640,
            2130903641,
            2130903642,
            2130903643,
            2130903646,
            2130903647,
            2130903650,
            2130903651,
            2130903652,
            2130903653,
            2130903654,
            2130903655,
            2130903656,
            2130903657,
            2130903658,
            2130903659,
            2130903662,
            2130903663
    };
    public static final int[] attrIdsO0Big = {
            2130903447,
            2130903448
    };
    /**
     * Two ids; 2130903604 is also at position 16 of attrIdsN0.
     */
    public static final int[] attrIdsP0Big = {
            2130903604,
            2130903605
    };
    /**
     * Three ids; 2130903262 at position 1 is one of six arrays in this class holding that value,
     * and 16843039 at 0 is likewise in six.
     */
    public static final int[] attrIdsQ0Big = {
            16843039,
            2130903262,
            2130903489
    };
    /**
     * Five ids: four smaller, then 2130903549, which attrIdsA and attrIdsD1 also contain.
     */
    public static final int[] attrIdsR0Big = {
            16842930,
            16843126,
            16843131,
            16843362,
            2130903549
    };
    /**
     * Same six values as attrIdsI in the same order, so positions agree between the two arrays,
     * though they are separate objects.
     */
    public static final int[] attrIdsS0Big = {
            16843036,
            16843156,
            16843157,
            16843158,
            16843532,
            16843533
    };
    /**
     * Single id, 16843161, which is at position 1 in attrIdsJ and 0 in attrIdsK.
     */
    public static final int[] attrIdsT0Big = {
            16843161
    };
    public static final int[] attrIdsU0Big = {
            2130903586,
            2130903587,
            2130903588,
            2130903589
    };
    /**
     * Fourteen ids: three smaller at 0 to 2, then eleven larger; the runs 2130903759 to 2130903761
     * and 2130903784 to 2130903786 fill positions 8 to 10 and 11 to 13.
     */
    public static final int[] attrIdsV0Big = {
            16843044,
            16843045,
            16843074,
            2130903594,
            2130903610,
            2130903695,
            2130903696,
            2130903698,
            2130903759,
            2130903760,
            2130903761,
            2130903784,
            2130903785,
            2130903786
    };
    public static final int[] attrIdsW0Big = {
            16842754,
            16842994,
            16843087
    };
    /**
     * 25 ids: the run 2130903699 to 2130903720 at 0 to 21, then 2130903722 to 2130903724 at 22 to
     * 24; 2130903721, skipped between them, is in attrIdsN0.
     */
    public static final int[] attrIdsX0Big = {
            2130903699,
            2130903700,
            2130903701,
            2130903702,
            2130903703,
            2130903704,
            2130903705,
            2130903706,
            2130903707,
            2130903708,
            2130903709,
            2130903710,
            2130903711,
            2130903712,
            2130903713,
            2130903714,
            2130903715,
            2130903716,
            2130903717,
            2130903718,
            2130903719,
            2130903720,
            2130903722,
            2130903723,
            2130903724
    };
    public static final int[] attrIdsY0Big = {
            2130903756
    };
    /**
     * Sixteen ids: twelve smaller at 0 to 11, where 16842905 is skipped between 16842904 and
     * 16842906, then four larger at 12 to 15.
     */
    public static final int[] attrIdsZ0Big = {
            16842901,
            16842902,
            16842903,
            16842904,
            16842906,
            16842907,
            16843105,
            16843106,
            16843107,
            16843108,
            16843692,
            16844165,
            2130903309,
            2130903317,
            2130903726,
            2130903752
    };
    /**
     * 28 ids: two smaller at 0 and 1, the run 2130903119 to 2130903127 at 2 to 10, then seventeen
     * more larger ids at 11 to 27.
     */
    public static final int[] attrIdsA1 = {
            16842906,
            16843088,
            2130903119,
            2130903120,
            2130903121,
            2130903122,
            2130903123,
            2130903124,
            2130903125,
            2130903126,
            2130903127,
            2130903219,
            2130903220,
            2130903221,
            2130903222,
            2130903267,
            2130903268,
            2130903338,
            2130903339,
            2130903340,
            2130903345,
            2130903347,
            2130903349,
            2130903537,
            2130903538,
            2130903539,
            2130903540,
            2130903541
    };
    /**
     * Three ids: 16842804 at 0, shared with attrIdsQ, attrIdsR and attrIdsBigB, then 2130903264
     * and 2130903265.
     */
    public static final int[] attrIdsB1 = {
            16842804,
            2130903264,
            2130903265
    };
    /**
     * Fifteen ids: four scattered ones at 0 to 3, then the run 2130903787 to 2130903797 at 4 to
     * 14.
     */
    public static final int[] attrIdsC1 = {
            2130903098,
            2130903322,
            2130903364,
            2130903365,
            2130903787,
            2130903788,
            2130903789,
            2130903790,
            2130903791,
            2130903792,
            2130903793,
            2130903794,
            2130903795,
            2130903796,
            2130903797
    };
    /**
     * 30 ids at 0 to 29: two smaller, then 28 larger. Ten are also in attrIdsA, among them the run
     * 2130903204 to 2130903209, at positions 5 to 10 here and 3 to 8 there.
     */
    public static final int[] attrIdsD1 = {
            16842927,
            16843072,
            2130903134,
            2130903183,
            2130903184,
            2130903204,
            2130903205,
            2130903206,
            2130903207,
            2130903208,
            2130903209,
            2130903473,
            2130903474,
            2130903490,
            2130903494,
            2130903519,
            2130903520,
            2130903549,
            2130903690,
            2130903691,
            2130903692,
            2130903767,
            2130903769,
            2130903770,
            2130903771,
            2130903772,
            2130903773,
            2130903774,
            2130903775,
            2130903776
    };
    /**
     * Six ids between 2130903639 and 2130903664, none of which is in attrIdsN0Big, attrIdsBigE or
     * attrIdsBigF.
     */
    public static final int[] attrIdsE1 = {
            2130903639,
            2130903644,
            2130903648,
            2130903649,
            2130903660,
            2130903664
    };
    /**
     * Five ids: 16842752 and 16842970 at 0 and 1, then 2130903531, 2130903532 and 2130903757.
     */
    public static final int[] attrIdsF1 = {
            16842752,
            16842970,
            2130903531,
            2130903532,
            2130903757
    };
    /**
     * Three ids; 2130903096 and 2130903097 at 1 and 2 are at 0 and 1 in attrIdsBigV.
     */
    public static final int[] attrIdsG1 = {
            16842964,
            2130903096,
            2130903097
    };
    /**
     * Three smaller-range ids; 16842994 and 16842995 at 1 and 2 are consecutive.
     */
    public static final int[] attrIdsH1 = {
            16842960,
            16842994,
            16842995
    };
    /**
     * Twenty ids at 0 to 19 with no run longer than three; the longest are 2130903452 to
     * 2130903454 and 2130903801 to 2130903803.
     */
    public static final int[] attrIdsI1 = {
            2130903082,
            2130903108,
            2130903173,
            2130903174,
            2130903224,
            2130903225,
            2130903344,
            2130903346,
            2130903348,
            2130903452,
            2130903453,
            2130903454,
            2130903472,
            2130903492,
            2130903592,
            2130903801,
            2130903802,
            2130903803,
            2130903806,
            2130903807
    };
    /**
     * Four consecutive ids, 2130903818 to 2130903821, so each position is the value minus
     * 2130903818.
     */
    public static final int[] attrIdsJ1 = {
            2130903818,
            2130903819,
            2130903820,
            2130903821
    };
}
