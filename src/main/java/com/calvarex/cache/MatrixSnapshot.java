/*
 * Holds private copies of the mvp and model matrices for pushMatrix and popMatrix.
 */
package com.calvarex.cache;

final class MatrixSnapshot {	
	final float[] savedMvp;
	final float[] savedModel;

	MatrixSnapshot(final float[] mvp, final float[] model) {
		savedMvp = mvp.clone();
		savedModel = model.clone();
	}
}
