/*
 * Four activity levels, declared from InActive to VeryActive.
 */
package com.peltatra.pro.models;

public enum LevelOfActivity {
    InActive, Sedentary, ModeratelyActive, VeryActive;
}
