package com.velderix.chainreaction;

//
// This class acts as a bucket for shared states.
//
class Context2
{
	// Controls the general flow of the game and core state
	public TurnManager game;
	
	// Camera transforms and rendering states
	public ChainEngine	renderer;
	
	// Information about the state of the board, and the fun bits
	public BoardGrid board;
	
	/**
	 * Shared along with the other fields through this one holder.
	 */
	public SpriteList camera;
}
