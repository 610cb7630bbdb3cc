/*
 * Opens the drawer through a new Drawer on each call; true only when open() returns 1.
 */
package com.aldatro.iiot.hardware;

import norlavio.Drawer;

public class AclasDrawerHelper {

    private Drawer drawer;
    private String strPrinterSerial;

    public boolean openDrawer() {
        drawer = new Drawer();
        return drawer.open() == 1;
    }
}
