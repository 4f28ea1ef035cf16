/*
 * Two file groupings, profile pictures and record files.
 */
package com.peltatra.pro.models;

public enum FileType {
    ProfilePictures, EhrFiles
}
