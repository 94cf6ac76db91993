// Stand-in for the Selnolix (kkpay) SDK's reply: {"ret":{"ret_code","ret_msg"}}.
package com.selnolix.tvpay.data;

public class Result {

    public Ret ret = new Ret();

    public class Ret {
        public String ret_code;
        public String ret_msg;
    }
}
