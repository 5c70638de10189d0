/*
 * Declares the remote operations of a commerce service: reading and editing a cart, estimating and
 * submitting checkout, managing stored payment methods and addresses, listing shipping levels and
 * reading orders. Four queries come in pairs: one form takes an authentication token and a long
 * version, and its "Simple" sibling takes a Cart (and sometimes a UserAddress) as values with no
 * token. Every method declares TException. Most also declare EDAMUserException,
 * EDAMSystemException and EDAMMarketException, and the few that declare fewer are marked below.
 */
package com.evernote.edam.commerce;

import com.evernote.edam.error.EDAMSystemException;
import com.evernote.edam.error.EDAMUserException;
import com.evernote.thrift.TException;

import java.util.List;
import java.util.Set;

public interface CommerceIface {

  /**
   * Token-and-version form of the estimate; the Simple form below passes the cart and ship-to
   * address directly instead.
   */
  public CheckoutCost estimateCartCheckoutCost(String authenticationToken, long version) throws EDAMUserException, EDAMSystemException, EDAMMarketException, TException;

  /**
   * Takes no authentication token, so the caller must supply the whole Cart and UserAddress as
   * values.
   */
  public CheckoutCost estimateCartCheckoutCostSimple(Cart cartTemp, UserAddress shipToAddressTemp) throws EDAMUserException, EDAMSystemException, EDAMMarketException, TException;

  /**
   * Only the token is passed; no order identifier is given.
   */
  public void cancelOrderByUser(String authenticationToken) throws EDAMUserException, EDAMSystemException, EDAMMarketException, TException;

  /**
   * The Simple sibling below takes a Cart value instead of a token and version.
   */
  public List<CommerceServiceDetail> getSupportedPaymentOptions(String authenticationToken, long version) throws EDAMUserException, EDAMSystemException, EDAMMarketException, TException;

  public List<CommerceServiceDetail> getSupportedPaymentOptionsSimple(Cart cartTemp) throws EDAMUserException, EDAMSystemException, EDAMMarketException, TException;

  /**
   * Declares only EDAMUserException besides TException, so callers have no system or market
   * exception to handle here.
   */
  public String getMarketCountry(String authenticationToken) throws EDAMUserException, TException;

  /**
   * Returns the orders listed under the order named by parentOrderGuid.
   */
  public List<Order> getChildOrders(String authenticationToken, String parentOrderGuid) throws EDAMUserException, EDAMSystemException, EDAMMarketException, TException;

  public void createCartFromOrder(String authenticationToken, String orderGuid) throws EDAMUserException, EDAMSystemException, EDAMMarketException, TException;

  public void setDefaultUserPaymentMethod(String authenticationToken, int id, boolean isBillingAddress, boolean isShippingAddress) throws EDAMUserException, EDAMSystemException, EDAMMarketException, TException;

  /**
   * desiredPaymentMethods is a Set, so each entry can appear at most once; includeInactive is
   * passed alongside it.
   */
  public List<PaymentMethod> getPaymentMethods(String authenticationToken, Set<String> desiredPaymentMethods, boolean includeInactive) throws EDAMUserException, EDAMSystemException, EDAMMarketException, TException;

  public String getPaymentEncryptionKey(String authenticationToken) throws EDAMUserException, EDAMSystemException, EDAMMarketException, TException;

  public PaymentMethod addUserPaymentMethod(String authenticationToken, PaymentMethod paymentMethod) throws EDAMUserException, EDAMSystemException, EDAMMarketException, TException;

  public PaymentMethod addUserPaymentMethodWithAuth(String authenticationToken, PaymentMethod paymentMethod) throws EDAMUserException, EDAMSystemException, EDAMMarketException, TException;

  /**
   * The new expiry month is a byte and the year a short, so callers holding int values must narrow
   * them; a byte holds at most 127 and a short at most 32767.
   */
  public PaymentMethod updatePaymentMethod(String authenticationToken, int id, UserAddress billingAddress, byte newExpiryMonth, short newExpiryYear) throws EDAMUserException, EDAMSystemException, EDAMMarketException, TException;

  /**
   * Returns a PaymentMethod rather than void, as removeUserAddress returns a UserAddress.
   */
  public PaymentMethod removeUserPaymentMethod(String authenticationToken, int id) throws EDAMUserException, EDAMSystemException, EDAMMarketException, TException;

  public List<ShippingServiceLevelDetail> getSupportedShippingServiceLevels(String authenticationToken, long version) throws EDAMUserException, EDAMSystemException, EDAMMarketException, TException;

  public List<ShippingServiceLevelDetail> getSupportedShippingServiceLevelsSimple(Cart cart, UserAddress shipToAddress) throws EDAMUserException, EDAMSystemException, EDAMMarketException, TException;

  /**
   * Returns nothing and takes no token, so this call itself yields no cost value to the caller.
   */
  public void startEstimateShippingCost(Cart cartContent, UserAddress shipToAddress) throws EDAMUserException, EDAMSystemException, EDAMMarketException, TException;

  /**
   * Takes three raw strings and returns a single UserAddress.
   */
  public UserAddress getAddressSuggestion(String authenticationToken, String rawAddressDesc, String rawName, String rawPostalNumber) throws EDAMUserException, EDAMSystemException, EDAMMarketException, TException;

  public UserAddress setUserContactPhone(String authenticationToken, int id, String contactPhone) throws EDAMUserException, EDAMSystemException, EDAMMarketException, TException;

  public void setDefaultUserAddress(String authenticationToken, int id) throws EDAMUserException, EDAMSystemException, EDAMMarketException, TException;

  public List<UserAddress> getUserAddresses(String authenticationToken) throws EDAMUserException, EDAMSystemException, EDAMMarketException, TException;

  public UserAddress addUserAddress(String authenticationToken, UserAddress userAddress) throws EDAMUserException, EDAMSystemException, EDAMMarketException, TException;

  public UserAddress removeUserAddress(String authenticationToken, int id) throws EDAMUserException, EDAMSystemException, EDAMMarketException, TException;

  public List<CommerceServiceDetail> getSupportedCommerceServices(String authenticationToken) throws EDAMUserException, EDAMSystemException, EDAMMarketException, TException;

  /**
   * Declares no EDAMMarketException and reports its outcome as a boolean.
   */
  public boolean removeCyberSourcePaymentMethod(String authenticationToken) throws EDAMUserException, EDAMSystemException, TException;

  public Cart getCartContents(String authenticationToken) throws EDAMUserException, EDAMSystemException, EDAMMarketException, TException;

  /**
   * The dedupeByPartNumber flag is passed with the new content, and a Cart is returned.
   */
  public Cart setCartContents(String authenticationToken, Cart cartContent, boolean dedupeByPartNumber) throws EDAMUserException, EDAMSystemException, EDAMMarketException, TException;

  public Cart resetCartContents(String authenticationToken, String localeName, String currencyName) throws EDAMUserException, EDAMSystemException, EDAMMarketException, TException;

  /**
   * Takes the cartVersion together with a CheckoutContext and a checkoutKey, and returns a
   * CheckoutSubmissionResult.
   */
  public CheckoutSubmissionResult submitCheckoutCart(String authenticationToken, long cartVersion, CheckoutContext checkoutContext, String checkoutKey) throws EDAMUserException, EDAMSystemException, EDAMMarketException, TException;

  public CheckoutCart getCheckoutCart(String authenticationToken, CheckoutContext checkoutContext) throws EDAMUserException, EDAMSystemException, EDAMMarketException, TException;

  public Cart resetCheckoutDetailsInCart(String authenticationToken) throws EDAMUserException, EDAMSystemException, EDAMMarketException, TException;

  /**
   * Constants defines SKU lengths of 1 to 64 and item quantities of 1 to 999 for cart items.
   */
  public CheckoutCart updateCheckoutCartItem(String authenticationToken, long version, CheckoutContext checkoutContext, String sku, int quantity) throws EDAMUserException, EDAMSystemException, EDAMMarketException, TException;

  public CheckoutCart updateShippingServiceLevel(String authenticationToken, long version, CheckoutContext checkoutContext, List<CartItem> cartItems, ShippingServiceLevel newShippingServiceLevel) throws EDAMUserException, EDAMSystemException, EDAMMarketException, TException;

  public ShippingCountryListFilter getShippingCountryListFilter(String authenticationToken, long cartVersion) throws EDAMUserException, EDAMSystemException, EDAMMarketException, TException;

  public ShippingCountryListFilter getShippingCountryListFilterSimple(Cart cartTemp) throws EDAMUserException, EDAMSystemException, EDAMMarketException, TException;

  public List<Order> getOrderHistory(String authenticationToken) throws EDAMUserException, EDAMSystemException, EDAMMarketException, TException;

  /**
   * Declares no EDAMMarketException, unlike getOrderHistory above.
   */
  public List<Order> getPendingPreorders(String authenticationToken) throws EDAMUserException, EDAMSystemException, TException;

  public Order getOrder(String authenticationToken, String orderGuid) throws EDAMUserException, EDAMSystemException, EDAMMarketException, TException;

  /**
   * Takes a CheckoutContext in addition to the version, which getSupportedPaymentOptions does not.
   */
  public List<CommerceServiceDetail> getSupportedPaymentMethods(String authenticationToken, long version, CheckoutContext checkoutContext) throws EDAMUserException, EDAMSystemException, EDAMMarketException, TException;

}
