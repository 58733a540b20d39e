package com.calvarex.cache;

final class MatrixSnapshot {	
	final float[] savedModelView;
	final float[] savedModel;

	MatrixSnapshot(final float[] modelView, final float[] model) {
		// These are clones, so a later translate or scale cannot change the saved state.
		savedModelView = modelView.clone();
		savedModel = model.clone();
	}
}
