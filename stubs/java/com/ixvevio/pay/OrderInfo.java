// Stand-in for the Shafa (ixvevio) pay SDK's order type that its result holder carries.
package com.ixvevio.pay;

public class OrderInfo {
}
