package i1;

/** Stand-in for Google Mobile Ads' legacy mediation banner listener (obfuscated name i1.c_2). */
public interface c_2 {
}
