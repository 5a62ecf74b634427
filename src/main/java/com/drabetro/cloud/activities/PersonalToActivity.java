/*
 * Behaves exactly as ServerActivity, under its own activity class name.
 */
package com.drabetro.cloud.activities;

public class PersonalToActivity extends ServerActivity {
}
