/*
 * Two gender values, Female then Male, in declared order.
 */
package com.peltatra.pro.models;

public enum Gender {
    Female, Male
}
