/*
 * Stand-in for TmeLib's TmeCustomSettings: the base that an app's own settings class extends;
 * Gson fills the subclass's fields from the settings JSON.
 */
package com.dramerio.tmelib;

public class TmeCustomSettings {
}
