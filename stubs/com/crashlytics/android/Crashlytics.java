// Stand-in for the Crashlytics crash-reporting kit (not served by any registry): ProgramActivity
// only creates one to hand to Fabric.with. It collects and sends nothing.
package com.crashlytics.android;

public class Crashlytics {
}
