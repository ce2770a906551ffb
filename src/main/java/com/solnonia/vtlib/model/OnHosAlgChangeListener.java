/*
 * Callback handed the changed IHosAlgorithm through onHosAlgChanged.
 */
package com.solnonia.vtlib.model;

public interface OnHosAlgChangeListener
{
	void onHosAlgChanged(IHosAlgorithm hosAlg);
}
