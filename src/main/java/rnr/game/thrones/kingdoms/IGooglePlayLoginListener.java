/*
 * Receives sign-in results: the player id, or an error code and message.
 */
package rnr.game.thrones.kingdoms;

interface IGooglePlayLoginListener {

	public abstract void OnGooglePlayConnectSucc(String playerID);

	public abstract void OnGooglePlayConnectFail(String errorCode, String error);
}
