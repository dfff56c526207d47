/*
 * Carries no data; it only stands for the logo row at the top of the list.
 */
package com.dramerio.quizoptions.fragments.general.viewItems;

public class LogoItem {
    // placeholder
}
