/*
 * Defines a flat table of shared numeric identifiers: several hundred small int fields holding
 * values from 0 to 74, and several dozen int arrays of much larger values. Nothing here computes
 * anything; every declared member is a public static field set when the class is first initialized
 * and then read directly by other code. The scalar fields fall into name-suffix groups that mostly
 * count upward by one letter at a time, while each array lists its values in strictly ascending
 * order. Because no field is final, any code can reassign a scalar, or replace or write into an
 * array, and the change affects every reader of this loaded class.
 */
package app.res;

/**
 * Declared abstract although it has no abstract methods, so it cannot be created with new and its
 * fields are reached through the class name. No field is final, so none is a compile-time
 * constant: the compiler does not copy their values into other classes, each read fetches the
 * field's current value at run time, and these names cannot serve as switch case labels or
 * annotation element values.
 */
public abstract class ResourceIds {
    /**
     * Single-letter uppercase fields count upward by one: ID_A through ID_R hold 10 to 27, with no
     * scalar named ID_S because that name belongs to an array below, and ID_T through ID_Z restart
     * at 1 and end at 7.
     */
    public static int ID_A = 10;
    /**
     * ID_A0 through ID_M0 run 11 to 23, each one above the single-letter field of the same letter,
     * and ID_N0 jumps to 25, so no field in this run holds 24.
     */
    public static int ID_A0 = 11;
    /**
     * ID_A1 through ID_G1 carry on from the lowercase a1 to z1 run, which ends at 35: they hold 36
     * to 43, except that ID_E1 is 41, so no digit-1 field holds 40.
     */
    public static int ID_A1 = 36;
    /**
     * ID_A2, ID_B2 and ID_C2 hold 30 to 32, continuing the lowercase a2 to z2 run, which counts 4
     * to 29.
     */
    public static int ID_A2 = 30;
    /**
     * ID_A4 and ID_A6 both hold 4, and 0 is held by dozens of fields, so a value alone never tells
     * which field it came from; any map or lookup keyed on these values has to expect duplicate
     * keys.
     */
    public static int ID_A4 = 4;
    /**
     * Digit-6 uppercase fields ID_A6 through ID_T6 step from 4 to 23 in alphabet order; for
     * example ID_J6, ten letters in, is 4 plus 9, that is 13.
     */
    public static int ID_A6 = 4;
    public static int ID_A7 = 0;
    /**
     * ID_A8 through ID_V8 count 20 to 41, one per letter: ID_K8, eleven letters in, is 20 plus 10,
     * that is 30.
     */
    public static int ID_A8 = 20;
    /**
     * ID_A9 through ID_Z9 count 10 to 35, and the lowercase a9 to h9 fields, holding 2 to 9, lead
     * straight into this run, so together they cover 2 to 35 with no gap.
     */
    public static int ID_A9 = 10;
    /**
     * The uppercase a-suffix fields continue the lowercase aa to za run, which ends at 61: ID_Aa
     * is 62, then ID_Ba to ID_Ka step from 65 to 74, so 63 and 64 are unused in this group; 74 is
     * the largest value held by any scalar field here.
     */
    public static int ID_Aa = 62;
    public static int ID_B = 11;
    public static int ID_B0 = 12;
    public static int ID_B1 = 37;
    public static int ID_B2 = 31;
    public static int ID_B4 = 7;
    /**
     * Digit-5 fields come in short runs that each restart at 0, such as ID_B5 and ID_C5 giving 0
     * and 1, ID_K5 to ID_Q5 giving 0 to 6, and ID_k5 to ID_t5 giving 0 to 9, so equal values recur
     * across runs.
     */
    public static int ID_B5 = 0;
    public static int ID_B6 = 5;
    public static int ID_B7 = 3;
    public static int ID_B8 = 21;
    public static int ID_B9 = 11;
    public static int ID_Ba = 65;
    public static int ID_C = 12;
    public static int ID_C0 = 13;
    public static int ID_C1 = 38;
    public static int ID_C2 = 32;
    /**
     * Digit-3 fields also restart: ID_C3 to ID_I3 count 0 to 6, then ID_K3 through ID_Z3 and on to
     * ID_a3 count 0 to 16.
     */
    public static int ID_C3 = 0;
    public static int ID_C5 = 1;
    public static int ID_C6 = 6;
    public static int ID_C7 = 4;
    public static int ID_C8 = 22;
    public static int ID_C9 = 12;
    public static int ID_Ca = 66;
    public static int ID_D = 13;
    public static int ID_D0 = 14;
    public static int ID_D1 = 39;
    public static int ID_D3 = 1;
    public static int ID_D4 = 1;
    public static int ID_D6 = 7;
    public static int ID_D7 = 7;
    public static int ID_D8 = 23;
    public static int ID_D9 = 13;
    public static int ID_Da = 67;
    public static int ID_E = 14;
    public static int ID_E0 = 15;
    public static int ID_E1 = 41;
    /**
     * ID_E2 and ID_F2 give 0 and 1, ID_J2 and ID_K2 give 0 and 1 again, and ID_M2 to ID_Y2 count 0
     * to 12 while ID_Z2 jumps to 15.
     */
    public static int ID_E2 = 0;
    public static int ID_E3 = 2;
    public static int ID_E4 = 2;
    public static int ID_E5 = 0;
    public static int ID_E6 = 8;
    public static int ID_E7 = 8;
    public static int ID_E8 = 24;
    public static int ID_E9 = 14;
    public static int ID_Ea = 68;
    public static int ID_F = 15;
    public static int ID_F0 = 16;
    public static int ID_F1 = 42;
    public static int ID_F2 = 1;
    public static int ID_F3 = 3;
    public static int ID_F4 = 3;
    public static int ID_F5 = 1;
    public static int ID_F6 = 9;
    public static int ID_F7 = 9;
    public static int ID_F8 = 25;
    public static int ID_F9 = 15;
    public static int ID_Fa = 69;
    public static int ID_G = 16;
    public static int ID_G0 = 17;
    public static int ID_G1 = 43;
    public static int ID_G3 = 4;
    public static int ID_G4 = 4;
    public static int ID_G6 = 10;
    public static int ID_G7 = 10;
    public static int ID_G8 = 26;
    public static int ID_G9 = 16;
    public static int ID_Ga = 70;
    public static int ID_H = 17;
    public static int ID_H0 = 18;
    public static int ID_H3 = 5;
    public static int ID_H4 = 5;
    public static int ID_H5 = 0;
    public static int ID_H6 = 11;
    public static int ID_H7 = 11;
    public static int ID_H8 = 27;
    public static int ID_H9 = 17;
    public static int ID_Ha = 71;
    public static int ID_I = 18;
    public static int ID_I0 = 19;
    public static int ID_I3 = 6;
    public static int ID_I4 = 7;
    public static int ID_I5 = 1;
    public static int ID_I6 = 12;
    public static int ID_I7 = 14;
    public static int ID_I8 = 28;
    public static int ID_I9 = 18;
    public static int ID_Ia = 72;
    public static int ID_J = 19;
    public static int ID_J0 = 20;
    public static int ID_J1 = 0;
    public static int ID_J2 = 0;
    public static int ID_J4 = 8;
    public static int ID_J6 = 13;
    public static int ID_J7 = 16;
    public static int ID_J8 = 29;
    public static int ID_J9 = 19;
    public static int ID_Ja = 73;
    public static int ID_K = 20;
    public static int ID_K0 = 21;
    public static int ID_K1 = 1;
    public static int ID_K2 = 1;
    public static int ID_K3 = 0;
    public static int ID_K4 = 9;
    public static int ID_K5 = 0;
    public static int ID_K6 = 14;
    public static int ID_K7 = 18;
    public static int ID_K8 = 30;
    public static int ID_K9 = 20;
    public static int ID_Ka = 74;
    public static int ID_L = 21;
    public static int ID_L0 = 22;
    public static int ID_L1 = 2;
    public static int ID_L3 = 1;
    public static int ID_L4 = 10;
    public static int ID_L5 = 1;
    public static int ID_L6 = 15;
    public static int ID_L7 = 19;
    public static int ID_L8 = 31;
    public static int ID_L9 = 21;
    public static int ID_M = 22;
    public static int ID_M0 = 23;
    public static int ID_M1 = 3;
    public static int ID_M2 = 0;
    public static int ID_M3 = 2;
    public static int ID_M5 = 2;
    public static int ID_M6 = 16;
    public static int ID_M7 = 26;
    public static int ID_M8 = 32;
    public static int ID_M9 = 22;
    /**
     * A second a-suffix group that starts over at 0: ID_Ma to ID_Oa give 0 to 2, and ID_Qa to
     * ID_Ya give 0 to 8, overlapping nothing in the 36 to 74 range used by the other a-suffix
     * fields.
     */
    public static int ID_Ma = 0;
    public static int ID_N = 23;
    public static int ID_N0 = 25;
    public static int ID_N1 = 4;
    public static int ID_N2 = 1;
    public static int ID_N3 = 3;
    public static int ID_N4 = 0;
    public static int ID_N5 = 3;
    public static int ID_N6 = 17;
    public static int ID_N7 = 29;
    public static int ID_N8 = 33;
    public static int ID_N9 = 23;
    public static int ID_Na = 1;
    public static int ID_O = 24;
    public static int ID_O2 = 2;
    public static int ID_O3 = 4;
    public static int ID_O4 = 1;
    public static int ID_O5 = 4;
    public static int ID_O6 = 18;
    public static int ID_O8 = 34;
    public static int ID_O9 = 24;
    public static int ID_Oa = 2;
    public static int ID_P = 25;
    public static int ID_P0 = 0;
    public static int ID_P1 = 0;
    public static int ID_P2 = 3;
    public static int ID_P3 = 5;
    public static int ID_P4 = 2;
    public static int ID_P5 = 5;
    public static int ID_P6 = 19;
    public static int ID_P7 = 0;
    public static int ID_P8 = 35;
    public static int ID_P9 = 25;
    public static int ID_Q = 26;
    public static int ID_Q1 = 1;
    public static int ID_Q2 = 4;
    public static int ID_Q3 = 6;
    public static int ID_Q4 = 3;
    public static int ID_Q5 = 6;
    public static int ID_Q6 = 20;
    public static int ID_Q7 = 1;
    public static int ID_Q8 = 36;
    public static int ID_Q9 = 26;
    public static int ID_Qa = 0;
    public static int ID_R = 27;
    public static int ID_R0 = 0;
    public static int ID_R2 = 5;
    public static int ID_R3 = 7;
    public static int ID_R4 = 4;
    public static int ID_R6 = 21;
    public static int ID_R7 = 2;
    public static int ID_R8 = 37;
    public static int ID_R9 = 27;
    public static int ID_Ra = 1;
    public static int ID_S0 = 1;
    public static int ID_S1 = 0;
    public static int ID_S2 = 6;
    public static int ID_S3 = 8;
    public static int ID_S4 = 5;
    public static int ID_S5 = 0;
    public static int ID_S6 = 22;
    public static int ID_S7 = 3;
    public static int ID_S8 = 38;
    public static int ID_S9 = 28;
    public static int ID_Sa = 2;
    public static int ID_T = 1;
    public static int ID_T0 = 3;
    public static int ID_T1 = 1;
    public static int ID_T2 = 7;
    public static int ID_T3 = 9;
    public static int ID_T4 = 6;
    public static int ID_T5 = 1;
    public static int ID_T6 = 23;
    public static int ID_T7 = 4;
    public static int ID_T8 = 39;
    public static int ID_T9 = 29;
    public static int ID_Ta = 3;
    public static int ID_U = 2;
    public static int ID_U0 = 4;
    public static int ID_U1 = 2;
    public static int ID_U2 = 8;
    public static int ID_U3 = 10;
    public static int ID_U4 = 7;
    public static int ID_U5 = 2;
    public static int ID_U7 = 5;
    public static int ID_U8 = 40;
    public static int ID_U9 = 30;
    public static int ID_Ua = 4;
    public static int ID_V = 3;
    public static int ID_V0 = 5;
    public static int ID_V2 = 9;
    public static int ID_V3 = 11;
    public static int ID_V4 = 8;
    public static int ID_V5 = 3;
    public static int ID_V7 = 6;
    public static int ID_V8 = 41;
    public static int ID_V9 = 31;
    public static int ID_Va = 5;
    public static int ID_W = 4;
    public static int ID_W0 = 6;
    public static int ID_W1 = 0;
    public static int ID_W2 = 10;
    public static int ID_W3 = 12;
    public static int ID_W4 = 9;
    public static int ID_W5 = 4;
    public static int ID_W7 = 7;
    public static int ID_W9 = 32;
    public static int ID_Wa = 6;
    public static int ID_X = 5;
    public static int ID_X0 = 7;
    public static int ID_X1 = 1;
    public static int ID_X2 = 11;
    public static int ID_X3 = 13;
    public static int ID_X7 = 8;
    public static int ID_X9 = 33;
    public static int ID_Xa = 7;
    public static int ID_Y = 6;
    public static int ID_Y0 = 8;
    public static int ID_Y1 = 2;
    public static int ID_Y2 = 12;
    public static int ID_Y3 = 14;
    public static int ID_Y4 = 0;
    public static int ID_Y5 = 0;
    public static int ID_Y7 = 9;
    public static int ID_Y8 = 0;
    public static int ID_Y9 = 34;
    public static int ID_Ya = 8;
    public static int ID_Z = 7;
    public static int ID_Z0 = 9;
    public static int ID_Z1 = 3;
    public static int ID_Z2 = 15;
    public static int ID_Z3 = 15;
    public static int ID_Z4 = 1;
    public static int ID_Z5 = 1;
    public static int ID_Z6 = 0;
    public static int ID_Z8 = 1;
    public static int ID_Z9 = 35;
    /**
     * The lowercase a0 to j0 fields count 8 to 17, reusing values of the uppercase digit-0 run;
     * ID_d0 and ID_A0 both hold 11.
     */
    public static int ID_a0 = 8;
    /**
     * The lowercase a1 to z1 fields count 10 to 35 one letter at a time, so ID_m1, thirteen
     * letters in, is 10 plus 12, that is 22.
     */
    public static int ID_a1 = 10;
    public static int ID_a2 = 4;
    public static int ID_a3 = 16;
    public static int ID_a4 = 16;
    public static int ID_a5 = 2;
    public static int ID_a6 = 2;
    public static int ID_a9 = 2;
    /**
     * ID_aa to ID_za count 36 to 61; ID_ma, thirteen letters in, is 36 plus 12, that is 48.
     */
    public static int ID_aa = 36;
    /**
     * Lowercase single-letter fields form short zero-based runs: ID_b to ID_j give 0 to 8 and ID_m
     * to ID_o give 0 to 2, the letters between having no scalar of that name.
     */
    public static int ID_b = 0;
    public static int ID_b0 = 9;
    public static int ID_b1 = 11;
    public static int ID_b2 = 5;
    public static int ID_b4 = 17;
    public static int ID_b5 = 3;
    public static int ID_b8 = 2;
    public static int ID_b9 = 3;
    public static int ID_ba = 37;
    public static int ID_c = 1;
    public static int ID_c0 = 10;
    public static int ID_c1 = 12;
    public static int ID_c2 = 6;
    public static int ID_c3 = 0;
    public static int ID_c4 = 18;
    public static int ID_c5 = 4;
    public static int ID_c8 = 3;
    public static int ID_c9 = 4;
    public static int ID_ca = 38;
    public static int ID_d = 2;
    public static int ID_d0 = 11;
    public static int ID_d1 = 13;
    public static int ID_d2 = 7;
    public static int ID_d4 = 19;
    public static int ID_d5 = 5;
    public static int ID_d6 = 0;
    public static int ID_d7 = 0;
    public static int ID_d8 = 4;
    public static int ID_d9 = 5;
    public static int ID_da = 39;
    public static int ID_e = 3;
    public static int ID_e0 = 12;
    public static int ID_e1 = 14;
    public static int ID_e2 = 8;
    public static int ID_e4 = 20;
    public static int ID_e5 = 6;
    public static int ID_e6 = 1;
    public static int ID_e8 = 5;
    public static int ID_e9 = 6;
    public static int ID_ea = 40;
    public static int ID_f = 4;
    public static int ID_f0 = 13;
    public static int ID_f1 = 15;
    public static int ID_f2 = 9;
    public static int ID_f4 = 21;
    public static int ID_f5 = 7;
    public static int ID_f6 = 2;
    public static int ID_f7 = 0;
    public static int ID_f8 = 6;
    public static int ID_f9 = 7;
    public static int ID_fa = 41;
    public static int ID_g = 5;
    public static int ID_g0 = 14;
    public static int ID_g1 = 16;
    public static int ID_g2 = 10;
    public static int ID_g3 = 0;
    public static int ID_g4 = 22;
    public static int ID_g5 = 8;
    public static int ID_g6 = 5;
    public static int ID_g7 = 1;
    public static int ID_g9 = 8;
    public static int ID_ga = 42;
    public static int ID_h = 6;
    public static int ID_h0 = 15;
    public static int ID_h1 = 17;
    public static int ID_h2 = 11;
    public static int ID_h3 = 1;
    public static int ID_h4 = 23;
    public static int ID_h5 = 11;
    public static int ID_h6 = 6;
    public static int ID_h7 = 2;
    public static int ID_h8 = 0;
    public static int ID_h9 = 9;
    public static int ID_ha = 43;
    public static int ID_i = 7;
    public static int ID_i0 = 16;
    public static int ID_i1 = 18;
    public static int ID_i2 = 12;
    public static int ID_i3 = 2;
    public static int ID_i4 = 25;
    public static int ID_i5 = 12;
    public static int ID_i7 = 3;
    public static int ID_i8 = 2;
    public static int ID_ia = 44;
    public static int ID_j = 8;
    public static int ID_j0 = 17;
    public static int ID_j1 = 19;
    public static int ID_j2 = 13;
    public static int ID_j4 = 26;
    public static int ID_j6 = 0;
    public static int ID_j7 = 4;
    public static int ID_j8 = 3;
    public static int ID_j9 = 0;
    public static int ID_ja = 45;
    public static int ID_k1 = 20;
    public static int ID_k2 = 14;
    public static int ID_k4 = 27;
    public static int ID_k5 = 0;
    public static int ID_k6 = 1;
    public static int ID_k7 = 5;
    public static int ID_k8 = 4;
    public static int ID_ka = 46;
    public static int ID_l1 = 21;
    public static int ID_l2 = 15;
    public static int ID_l3 = 0;
    public static int ID_l5 = 1;
    public static int ID_l6 = 2;
    public static int ID_l7 = 6;
    public static int ID_l8 = 5;
    public static int ID_la = 47;
    public static int ID_m = 0;
    public static int ID_m0 = 0;
    public static int ID_m1 = 22;
    public static int ID_m2 = 16;
    public static int ID_m3 = 1;
    public static int ID_m4 = 0;
    public static int ID_m5 = 2;
    public static int ID_m6 = 3;
    public static int ID_m7 = 7;
    public static int ID_m8 = 6;
    public static int ID_ma = 48;
    public static int ID_n = 1;
    public static int ID_n0 = 2;
    public static int ID_n1 = 23;
    public static int ID_n2 = 17;
    public static int ID_n3 = 2;
    public static int ID_n4 = 1;
    public static int ID_n5 = 3;
    public static int ID_n6 = 4;
    public static int ID_n7 = 8;
    public static int ID_n8 = 7;
    public static int ID_na = 49;
    public static int ID_o = 2;
    public static int ID_o1 = 24;
    public static int ID_o2 = 18;
    public static int ID_o3 = 3;
    public static int ID_o4 = 2;
    public static int ID_o5 = 4;
    public static int ID_o6 = 5;
    public static int ID_o7 = 9;
    public static int ID_o8 = 8;
    public static int ID_o9 = 0;
    public static int ID_oa = 50;
    /**
     * ID_p0 to ID_z0 count 0 to 10, so ID_x0, eight letters after ID_p0, is 8.
     */
    public static int ID_p0 = 0;
    public static int ID_p1 = 25;
    public static int ID_p2 = 19;
    public static int ID_p3 = 4;
    public static int ID_p4 = 3;
    public static int ID_p5 = 6;
    public static int ID_p6 = 6;
    public static int ID_p7 = 10;
    public static int ID_p8 = 9;
    public static int ID_pa = 51;
    /**
     * ID_q to ID_z count 0 to 9, one per letter.
     */
    public static int ID_q = 0;
    public static int ID_q0 = 1;
    public static int ID_q1 = 26;
    public static int ID_q2 = 20;
    public static int ID_q4 = 4;
    public static int ID_q5 = 7;
    public static int ID_q6 = 7;
    public static int ID_q7 = 11;
    public static int ID_q8 = 10;
    public static int ID_q9 = 0;
    public static int ID_qa = 52;
    public static int ID_r = 1;
    public static int ID_r0 = 2;
    public static int ID_r1 = 27;
    public static int ID_r2 = 21;
    public static int ID_r4 = 5;
    public static int ID_r5 = 8;
    public static int ID_r6 = 8;
    public static int ID_r7 = 12;
    public static int ID_r8 = 11;
    public static int ID_r9 = 1;
    public static int ID_ra = 53;
    public static int ID_s = 2;
    public static int ID_s0 = 3;
    public static int ID_s1 = 28;
    public static int ID_s2 = 22;
    public static int ID_s4 = 6;
    public static int ID_s5 = 9;
    public static int ID_s6 = 9;
    public static int ID_s7 = 13;
    public static int ID_s8 = 12;
    public static int ID_s9 = 2;
    public static int ID_sa = 54;
    public static int ID_t = 3;
    public static int ID_t0 = 4;
    public static int ID_t1 = 29;
    public static int ID_t2 = 23;
    public static int ID_t4 = 7;
    public static int ID_t5 = 10;
    public static int ID_t6 = 10;
    public static int ID_t7 = 14;
    public static int ID_t8 = 13;
    public static int ID_t9 = 3;
    public static int ID_ta = 55;
    public static int ID_u = 4;
    public static int ID_u0 = 5;
    public static int ID_u1 = 30;
    public static int ID_u2 = 24;
    public static int ID_u6 = 11;
    public static int ID_u7 = 15;
    public static int ID_u8 = 14;
    public static int ID_u9 = 4;
    public static int ID_ua = 56;
    public static int ID_v = 5;
    public static int ID_v0 = 6;
    public static int ID_v1 = 31;
    public static int ID_v2 = 25;
    public static int ID_v3 = 0;
    public static int ID_v4 = 0;
    public static int ID_v7 = 16;
    public static int ID_v8 = 15;
    public static int ID_v9 = 5;
    public static int ID_va = 57;
    public static int ID_w = 6;
    public static int ID_w0 = 7;
    public static int ID_w1 = 32;
    public static int ID_w2 = 26;
    public static int ID_w3 = 1;
    public static int ID_w4 = 1;
    public static int ID_w5 = 0;
    public static int ID_w6 = 0;
    public static int ID_w7 = 17;
    public static int ID_w8 = 16;
    public static int ID_w9 = 6;
    public static int ID_wa = 58;
    public static int ID_x = 7;
    public static int ID_x0 = 8;
    public static int ID_x1 = 33;
    public static int ID_x2 = 27;
    public static int ID_x3 = 2;
    public static int ID_x5 = 1;
    public static int ID_x6 = 1;
    public static int ID_x7 = 18;
    public static int ID_x8 = 17;
    public static int ID_x9 = 7;
    public static int ID_xa = 59;
    public static int ID_y = 8;
    public static int ID_y0 = 9;
    public static int ID_y1 = 34;
    public static int ID_y2 = 28;
    public static int ID_y3 = 3;
    public static int ID_y4 = 0;
    public static int ID_y5 = 2;
    public static int ID_y6 = 2;
    public static int ID_y7 = 19;
    public static int ID_y8 = 18;
    public static int ID_y9 = 8;
    public static int ID_ya = 60;
    public static int ID_z = 9;
    public static int ID_z0 = 10;
    public static int ID_z1 = 35;
    public static int ID_z2 = 29;
    public static int ID_z3 = 4;
    public static int ID_z4 = 2;
    public static int ID_z5 = 3;
    public static int ID_z6 = 3;
    public static int ID_z8 = 19;
    public static int ID_z9 = 9;
    public static int ID_za = 61;
    // Attribute id arrays
    public static int[] ID_a  = {16842964, 16843919, 16844096, 2130969103, 2130969138, 2130969523, 2130969524, 2130969525,
             2130970189};
    /**
     * Each array in the class lists its values in strictly ascending order with no repeats inside
     * one array, and every value lies either just under 17 million or just over 2.13 billion, with
     * the smaller ones first; this one holds four upper-band values. The ordering means
     * java.util.Arrays.binarySearch works on any of them.
     */
    public static int[] ID_k  = {2130970179, 2130970180, 2130970184, 2130970185};
    /**
     * Three entries, so valid positions are 0 to 2; reading ID_l[3] throws
     * ArrayIndexOutOfBoundsException.
     */
    public static int[] ID_l  = {2130969515, 2130969516, 2130969517};
    /**
     * 28 entries, all upper-band; it holds 17 of the 18 values from 2130968674 to 2130968691,
     * skipping only 2130968680.
     */
    public static int[] ID_p  = {2130968652, 2130968664, 2130968674, 2130968675, 2130968676, 2130968677, 2130968678,
         2130968679, 2130968681, 2130968682, 2130968683, 2130968684, 2130968685, 2130968686,
         2130968687, 2130968688, 2130968689, 2130968690, 2130968691, 2130969345, 2130969346,
         2130969441, 2130969787, 2130969792, 2130969878, 2130969882, 2130970446, 2130970447};
    /**
     * 18 entries whose first, 16843065, is its only lower-band value, so a binarySearch for it
     * returns 0.
     */
    public static int[] ID_S  = {16843065, 2130969328, 2130969376, 2130969379, 2130969384, 2130969805, 2130970120,
         2130970122, 2130970404, 2130970407, 2130970424, 2130970456, 2130970457, 2130970458,
         2130970464, 2130970466, 2130970467, 2130970468};
    /**
     * 17 entries, including 2130969103, which also appears in ID_a, ID_H2, ID_L2 and others; each
     * initializer builds its own array, so such overlaps are separate copies and writing to one
     * array leaves the others unchanged.
     */
    public static int[] ID_k0 = {2130968624, 2130968672, 2130969103, 2130969173, 2130969174, 2130969175, 2130969176,
         2130969177, 2130969178, 2130969179, 2130969332, 2130969799, 2130969870, 2130969913, 2130969915,
         2130969916, 2130970019};
    /**
     * Ends with 2130970075 and 2130970086, a pair that recurs side by side in many arrays below;
     * ID_D5 holds nothing else.
     */
    public static int[] ID_l0 = {16843072, 2130968935, 2130969402, 2130970075, 2130970086};
    /**
     * 26 entries, the first three lower-band; its first five values are repeated, in the same
     * order, at the start of ID_a8.
     */
    public static int[] ID_o0 = {16843039, 16843040, 16843840, 2130968672, 2130968699, 2130968700, 2130968701, 2130968702,
         2130968703, 2130968704, 2130968705, 2130968707, 2130968708, 2130968709, 2130968710,
         2130969251, 2130969723, 2130969724, 2130969725, 2130969913, 2130969915, 2130969916,
         2130969920, 2130970075, 2130970086, 2130970119};
    /**
     * Eleven consecutive values from 2130968774 to 2130968784 with no gaps, so position i holds
     * 2130968774 plus i.
     */
    public static int[] ID_O0 = {2130968774, 2130968775, 2130968776, 2130968777, 2130968778, 2130968779, 2130968780,
         2130968781, 2130968782, 2130968783, 2130968784};
    /**
     * 44 entries, eight lower-band values followed by 36 upper-band ones.
     */
    public static int[] ID_Q0 = {16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 16844144,
         2130968795, 2130968796, 2130968800, 2130968801, 2130968804, 2130968805, 2130968806,
         2130968808, 2130968809, 2130968810, 2130968811, 2130968812, 2130968813, 2130968814,
         2130968819, 2130968820, 2130968821, 2130968823, 2130968843, 2130968844, 2130968845,
         2130968846, 2130968847, 2130968848, 2130968849, 2130969123, 2130969243, 2130969329,
         2130969349, 2130969355, 2130970028, 2130970075, 2130970086, 2130970125, 2130970318,
         2130970333};
    /**
     * Seven entries; the last three are upper-band values that also occur in ID_x4.
     */
    public static int[] ID_H1 = {2130968794, 2130968815, 2130968816, 2130968817, 2130970072, 2130970139, 2130970141};
    public static int[] ID_I1 = {2130969375, 2130969378, 2130969380, 2130969382, 2130969383};
    public static int[] ID_O1 = {2130968839, 2130968842};
    public static int[] ID_R1 = {2130968840, 2130969759, 2130970073};
    /**
     * 33 entries, containing the unbroken run 2130969149 to 2130969159 at positions 7 to 17.
     */
    public static int[] ID_V1 = {2130968856, 2130968857, 2130968858, 2130968859, 2130968860, 2130968861, 2130968977,
         2130969149, 2130969150, 2130969151, 2130969152, 2130969153, 2130969154, 2130969155,
         2130969156, 2130969157, 2130969158, 2130969159, 2130969171, 2130969245, 2130969791,
         2130970043, 2130970045, 2130970190, 2130970201, 2130970203, 2130970373, 2130970375,
         2130970376, 2130970383, 2130970384, 2130970387, 2130970390};
    /**
     * Two consecutive values, 2130969451 and 2130969452.
     */
    public static int[] ID_D2 = {2130969451, 2130969452};
    public static int[] ID_G2 = {2130968672, 2130969913, 2130969920};
    public static int[] ID_H2 = {2130968855, 2130969103, 2130969161, 2130969162, 2130969329, 2130970125, 2130970130};
    public static int[] ID_I2 = {2130968697, 2130968698};
    /**
     * 17 entries, one lower-band value first.
     */
    public static int[] ID_L2 = {16842766, 2130968672, 2130968673, 2130968714, 2130969103, 2130969123, 2130969180,
         2130969181, 2130969329, 2130969347, 2130969790, 2130969993, 2130970028, 2130970075,
         2130970086, 2130970125, 2130970439};
    /**
     * One entry, equal to the first entry of ID_I2; the two are distinct array objects.
     */
    public static int[] ID_b3 = {2130968697};
    /**
     * Five entries whose last four are the first four of ID_j3.
     */
    public static int[] ID_d3 = {2130968672, 2130969721, 2130969723, 2130969724, 2130969725};
    public static int[] ID_e3 = {2130969341, 2130969528};
    public static int[] ID_f3 = {16843017, 16843264, 2130969247};
    public static int[] ID_j3 = {2130969721, 2130969723, 2130969724, 2130969725, 2130969913, 2130969915, 2130969916,
         2130969918, 2130969920};
    public static int[] ID_k3 = {2130969374, 2130969381, 2130970420, 2130970422, 2130970423};
    /**
     * Single-entry arrays such as this one accept only position 0.
     */
    public static int[] ID_q3 = {2130970214};
    public static int[] ID_r3 = {2130970186};
    public static int[] ID_s3 = {2130969803, 2130969994};
    public static int[] ID_t3 = {2130968944, 2130968945, 2130968960, 2130969379, 2130969383, 2130969805, 2130970122};
    public static int[] ID_u3 = {2130968665, 2130968666, 2130968667, 2130968668, 2130968672};
    /**
     * Six consecutive values from 2130969726 to 2130969731, so position i holds 2130969726 plus i.
     */
    public static int[] ID_A3 = {2130969726, 2130969727, 2130969728, 2130969729, 2130969730, 2130969731};
    public static int[] ID_B3 = {16843296, 16843916, 2130969093, 2130970134, 2130970135, 2130970136, 2130970137};
    /**
     * 28 entries, seven lower-band values first.
     */
    public static int[] ID_J3 = {16842964, 16843014, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968672,
         2130968673, 2130968988, 2130969103, 2130969348, 2130969350, 2130969352, 2130969353,
         2130969356, 2130969357, 2130969899, 2130970028, 2130970058, 2130970059, 2130970060,
         2130970061, 2130970075, 2130970086, 2130970192, 2130970193, 2130970389};
    /**
     * Eight entries; position 4 holds 2130969902, the only value in ID_W6.
     */
    public static int[] ID_l4 = {16842766, 16843027, 2130968758, 2130969389, 2130969902, 2130969906, 2130970075,
         2130970086};
    /**
     * Same contents as ID_X6 but a separate array: Arrays.equals reports them equal while == does
     * not, and a write to one is not seen through the other.
     */
    public static int[] ID_u4 = {2130969513, 2130969514};
    public static int[] ID_x4 = {16842766, 16843027, 2130968793, 2130969389, 2130970072, 2130970075, 2130970086,
         2130970141};
    public static int[] ID_C4 = {16843277, 2130968672, 2130969019, 2130969020, 2130969021, 2130969022, 2130969877,
         2130970006, 2130970485, 2130970486, 2130970487};
    /**
     * Ten entries; the first four lower-band values also open ID_J3's run at its positions 2 to 5.
     */
    public static int[] ID_M4 = {16843191, 16843192, 16843193, 16843194, 2130969399, 2130969413, 2130969414, 2130969421,
         2130969422, 2130969427};
    public static int[] ID_X4 = {16843237, 2130968768, 2130968795, 2130968797, 2130968798, 2130968799, 2130968800,
         2130970028, 2130970075, 2130970086, 2130970181, 2130970192, 2130970193};
    public static int[] ID_j5 = {16843015, 2130968750, 2130968752, 2130968754, 2130968755, 2130968761, 2130968785,
         2130968802, 2130969126, 2130969134, 2130970442};
    public static int[] ID_u5 = {2130970182, 2130970183};
    public static int[] ID_v5 = {2130969055, 2130969057, 2130969058, 2130969060, 2130969443};
    /**
     * Two entries that both also occur in ID_j5; the second is ID_k9's only value.
     */
    public static int[] ID_A5 = {2130968761, 2130970442};
    /**
     * Holds only the recurring pair; Arrays.binarySearch(ID_D5, 2130970086) returns 1, while a
     * search for 2130970080 finds insertion point 1 and so returns -2.
     */
    public static int[] ID_D5 = {2130970075, 2130970086};
    public static int[] ID_G5 = {2130969015, 2130970191};
    public static int[] ID_J5 = {2130970343, 2130970344, 2130970345, 2130970346, 2130970409, 2130970410, 2130970411};
    /**
     * Five entries, three of them lower-band.
     */
    public static int[] ID_R5 = {16843958, 16844144, 16844159, 2130969243, 2130969527};
    public static int[] ID_X5 = {16842804, 16844159, 2130969527};
    public static int[] ID_b6 = {2130968672, 2130968841, 2130969432};
    public static int[] ID_c6 = {2130969559, 2130969561, 2130969870, 2130970075, 2130970086, 2130970202, 2130970374};
    /**
     * Twelve entries, ending with 2130970075 but not its usual partner 2130970086.
     */
    public static int[] ID_i6 = {16843093, 16843097, 16843173, 2130969139, 2130969140, 2130969141, 2130969142,
         2130969143, 2130969146, 2130969160, 2130969722, 2130970075};
    /**
     * 24 entries, all upper-band.
     */
    public static int[] ID_v6 = {2130968616, 2130968672, 2130969103, 2130969342, 2130969343, 2130969351, 2130969397,
         2130969398, 2130969400, 2130969403, 2130969405, 2130969406, 2130969410, 2130969411,
         2130969412, 2130969424, 2130969425, 2130969426, 2130969427, 2130969436, 2130969437,
         2130969440, 2130969796, 2130969798};
    /**
     * 18 entries, all upper-band.
     */
    public static int[] ID_U6 = {2130968854, 2130968969, 2130969138, 2130969145, 2130969147, 2130969148, 2130969319,
         2130969320, 2130969408, 2130969420, 2130969800, 2130969913, 2130969918, 2130969920,
         2130970046, 2130970075, 2130970086, 2130970199};
    /**
     * 38 entries, four lower-band values first.
     */
    public static int[] ID_V6 = {16842931, 16842964, 16842973, 16843039, 2130968717, 2130969057, 2130969058, 2130969091,
         2130969103, 2130969119, 2130969319, 2130969398, 2130969401, 2130969404, 2130969405,
         2130969406, 2130969407, 2130969412, 2130969413, 2130969414, 2130969415, 2130969416,
         2130969417, 2130969418, 2130969419, 2130969423, 2130969425, 2130969427, 2130969428,
         2130969798, 2130970075, 2130970086, 2130970175, 2130970195, 2130970196, 2130970197,
         2130970198, 2130970399};
    /**
     * One entry, also present in ID_l4 at position 4.
     */
    public static int[] ID_W6 = {2130969902};
    public static int[] ID_X6 = {2130969513, 2130969514};
    /**
     * One entry, also present in ID_R1 at position 1.
     */
    public static int[] ID_Y6 = {2130969759};
    public static int[] ID_a7 = {2130969806, 2130970444};
    public static int[] ID_b7 = {2130969390};
    public static int[] ID_c7 = {2130968706};
    /**
     * 20 entries, four lower-band values first.
     */
    public static int[] ID_e7 = {16842804, 16843039, 16843087, 16843088, 2130968623, 2130968672, 2130969026, 2130969028,
         2130969103, 2130969120, 2130969246, 2130969330, 2130969523, 2130969524, 2130969870,
         2130970176, 2130970192, 2130970193, 2130970315, 2130970372};
    /**
     * 31 entries, seven lower-band values first.
     */
    public static int[] ID_z7 = {16842804, 16842970, 16843039, 16843087, 16843088, 16843296, 16843364, 2130968639,
         2130968640, 2130968655, 2130968662, 2130968672, 2130968843, 2130968934, 2130968943,
         2130969027, 2130969062, 2130969252, 2130969319, 2130969330, 2130969358, 2130969444,
         2130970002, 2130970003, 2130970047, 2130970048, 2130970054, 2130970200, 2130970210,
         2130970441, 2130970454};
    /**
     * Ten values from 2130968983 to 2130968993 with 2130968988 skipped; that skipped value appears
     * in ID_J3 instead.
     */
    public static int[] ID_O7 = {2130968983, 2130968984, 2130968985, 2130968986, 2130968987, 2130968989, 2130968990,
         2130968991, 2130968992, 2130968993};
    /**
     * Eleven entries; the first seven are consecutive, from 2130968970 to 2130968976.
     */
    public static int[] ID_Z7 = {2130968970, 2130968971, 2130968972, 2130968973, 2130968974, 2130968975, 2130968976,
         2130970075, 2130970086, 2130970192, 2130970193};
    /**
     * Eight entries whose first five match the first five of ID_o0.
     */
    public static int[] ID_a8 = {16843039, 16843040, 16843840, 2130968672, 2130968699, 2130968982, 2130970075, 2130970086};
    /**
     * 42 entries, six lower-band values first.
     */
    public static int[] ID_g8 = {16842766, 16842788, 16842948, 16843078, 16843486, 16843487, 2130968786, 2130968978,
         2130969317, 2130969318, 2130969435, 2130969438, 2130969807, 2130970340, 2130970341,
         2130970342, 2130970347, 2130970348, 2130970349, 2130970353, 2130970354, 2130970359,
         2130970360, 2130970361, 2130970365, 2130970366, 2130970367, 2130970368, 2130970404,
         2130970405, 2130970406, 2130970408, 2130970412, 2130970413, 2130970414, 2130970415,
         2130970416, 2130970417, 2130970418, 2130970419, 2130970421, 2130970423};
    /**
     * Four consecutive values, 2130970146 to 2130970149.
     */
    public static int[] ID_W8 = {2130970146, 2130970147, 2130970148, 2130970149};
    /**
     * Ten entries, one lower-band value first.
     */
    public static int[] ID_X8 = {16843039, 2130968613, 2130968642, 2130968669, 2130968672, 2130968673, 2130969103,
         2130969785, 2130970075, 2130970086};
    public static int[] ID_i9 = {2130970470};
    /**
     * One entry, matching the last value of ID_j5 and ID_A5.
     */
    public static int[] ID_k9 = {2130970442};
    /**
     * Unlike the other arrays here, holds only lower-band values.
     */
    public static int[] ID_l9 = {16842754, 16842994, 16843087};
    /**
     * 27 entries spanning 2130970224 to 2130970252; of those 29 values only 2130970246 and
     * 2130970249 are absent.
     */
    public static int[] ID_m9 = {2130970224, 2130970225, 2130970226, 2130970227, 2130970228, 2130970229, 2130970230,
         2130970231, 2130970232, 2130970233, 2130970234, 2130970235, 2130970236, 2130970237,
         2130970238, 2130970239, 2130970240, 2130970241, 2130970242, 2130970243, 2130970244,
         2130970245, 2130970247, 2130970248, 2130970250, 2130970251, 2130970252};
    /**
     * One entry, so only position 0 is valid.
     */
    public static int[] ID_n9 = {2130970323};
    /**
     * The longest array at 75 entries, so valid positions run 0 to 74; seven lower-band values
     * come first.
     */
    public static int[] ID_p9 = {16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098, 2130968722,
         2130968723, 2130968724, 2130968725, 2130968726, 2130968727, 2130968728, 2130968729,
         2130968730, 2130968731, 2130968732, 2130968994, 2130968995, 2130968996, 2130968997,
         2130968998, 2130968999, 2130969002, 2130969003, 2130969111, 2130969112, 2130969113,
         2130969114, 2130969115, 2130969116, 2130969117, 2130969118, 2130969127, 2130969128,
         2130969129, 2130969130, 2130969131, 2130969132, 2130969135, 2130969136, 2130969144,
         2130969324, 2130969325, 2130969326, 2130969327, 2130969334, 2130969335, 2130969336,
         2130969337, 2130969338, 2130969924, 2130969925, 2130969926, 2130969927, 2130969928,
         2130969945, 2130969946, 2130969947, 2130969989, 2130969990, 2130969991, 2130970075,
         2130970086, 2130970168, 2130970169, 2130970170, 2130970171, 2130970172, 2130970173,
         2130970174, 2130970207, 2130970208, 2130970209};
    /**
     * Three entries, whose first value 16842804 also opens ID_Q0, ID_X5, ID_e7, ID_z7 and ID_Pa.
     */
    public static int[] ID_La = {16842804, 2130969121, 2130969122};
    /**
     * Nine entries, seven lower-band values followed by two upper-band ones.
     */
    public static int[] ID_Pa = {16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968672,
         2130970124};
}
