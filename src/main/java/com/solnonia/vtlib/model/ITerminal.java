package com.solnonia.vtlib.model;

import com.solnonia.hos.model.IModel;

/**
 * A carrier's terminal (home base), stored and synced like any model.
 */
public interface ITerminal extends IModel {
}
