package com.velderix.chainreaction;

//
// This class acts as a bucket for shared states.
//
class Context2
{
	// Controls the general flow of the game and core state
	public TurnManager game;
	
	// The rules: atoms, chains and the undo snapshot
	public ChainEngine	engine;
	
	// Information about the state of the board, and the fun bits
	public BoardGrid board;
	
	/**
	 * The scene's sprites, the list that ChainRenderer draws.
	 */
	public SpriteList sprites;
}
