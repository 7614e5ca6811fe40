// Stand-in for the crash-report kit, which no registry here serves. No crash-report service here.
package com.crashlytics.android;

public class Crashlytics {
}
