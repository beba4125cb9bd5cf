package app.sms;

/**
 * Stand-in for the billing service's pay-info lookup, which is not rebuilt here. It makes the pay
 * package from the codes it is given: no free message, a service number and message text built
 * from the game, channel and fee codes, and a charge of feecode1 yuan sent as messages of 2 yuan
 * each, the count that SmsPayCanvas.isPaid asks for.
 */
public final class PayInfoFetcher {
   private PayInfoFetcher() {
   }

   public static PayRecord fetch(String gamecode, String channelid, String serviceCode, String feecode2,
           String feecode1) {
      PayRecord record = new PayRecord();
      record.setAddress("1066" + gamecode + channelid);
      record.setText(gamecode + channelid + serviceCode + feecode2);
      record.setInfo("计费代码：" + serviceCode + feecode2 + "，资费" + feecode1 + "元");
      record.setFee(2);
      record.setTotal(Integer.parseInt(feecode1) / 2);
      return record;
   }
}
