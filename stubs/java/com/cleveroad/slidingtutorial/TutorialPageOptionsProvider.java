/*
 * Stand-in for com.cleveroad.slidingtutorial (the served 1.0.8 has no Next button).
 */
package com.cleveroad.slidingtutorial;

public interface TutorialPageOptionsProvider {
    PageOptions provide(int position);
}
