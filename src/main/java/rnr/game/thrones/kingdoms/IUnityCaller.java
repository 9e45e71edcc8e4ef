/*
 * Callbacks that forward platform SDK events: login data for default and manual logins, failures
 * of init and login, and purchase results per product id.
 */
package rnr.game.thrones.kingdoms;

public interface IUnityCaller
{
	public void OnPlatformSDKDefaultLoginData(String userID, String userToken);
	public void OnPlatformSDKManualLoginData(String userID, String userToken);
	public void OnPlatformSDKInitFailed(String msg);
	public void OnPlatformSDKLoginFailed(String msg);
	public void OnPlatformSDKPurchaseSuccess(String ProductID);
	public void OnPlatformSDKPurchaseFailed(String ProductID, String errorCode);
	public void OnGoogleplayLoginFailed(String msg);
	public void OnConfirmationResult(String productID, String status);
}
