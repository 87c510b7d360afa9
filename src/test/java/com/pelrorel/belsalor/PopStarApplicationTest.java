/*
 * Checks under Robolectric that the Application created from the manifest is the very object that
 * PopStarApplication.getInstance() returns.
 */
package com.pelrorel.belsalor;

import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PopStarApplicationTest {
	@Test
	public void startsFromTheManifestAsTheRunningApplication() {
		assertSame(RuntimeEnvironment.getApplication(), PopStarApplication.getInstance());
	}
}
