/*
 * Reuses ServerActivity's behavior unchanged under a separate activity class.
 */
package com.drabetro.cloud.activities;

public class FindNewsContainersActivity extends ServerActivity {
}
