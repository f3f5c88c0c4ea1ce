package cn.dallevan.base.adapter;

/**
 * Moves from NO_INIT to INITING inside BaseChannelAdapter.init; subclasses set INITED.
 */
public enum InitState {
	NO_INIT, INITING, INITED
}
