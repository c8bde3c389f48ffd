/*
 * Keeps digits of any script and '+' through StringNormalizer.filter, which records each kept
 * char's index in the original number.
 */
package com.welrovan.smart.androidx.search.utils;

/**
 * Phone numbers as a search compares them.
 */
public class PhoneNormalizer {

    /**
     * The number's digits and plus signs, without spaces, dashes or brackets.
     */
    public static StringNormalizer.Result simplifyPhoneNumber(String number) {
        return StringNormalizer.filter(number, c -> Character.isDigit(c) || c == '+');
    }
}
