/*
 * Six fixed record categories, declared from Pathology through Diet.
 */
package com.peltatra.pro.models;

public enum EhrCategory {
    Pathology, Prescriptions, Scan, XRay, ECG, Diet;
}
