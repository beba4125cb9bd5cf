package app.sms;

/**
 * 计费包信息: the pay package that SmsPayCanvas keeps in RMS. freeCode and freeText are null when
 * no free message is sent first; sent counts the messages already sent.
 */
public final class PayRecord {
   private String freeCode;
   private String freeText;
   private String address;
   private String text;
   private String info;
   private int total;
   private int fee;
   private int sent;

   public String getFreeCode() {
      return this.freeCode;
   }

   public void setFreeCode(String freeCode) {
      this.freeCode = freeCode;
   }

   public String getFreeText() {
      return this.freeText;
   }

   public void setFreeText(String freeText) {
      this.freeText = freeText;
   }

   public String getAddress() {
      return this.address;
   }

   public void setAddress(String address) {
      this.address = address;
   }

   public String getText() {
      return this.text;
   }

   public void setText(String text) {
      this.text = text;
   }

   public String getInfo() {
      return this.info;
   }

   public void setInfo(String info) {
      this.info = info;
   }

   public int getTotal() {
      return this.total;
   }

   public void setTotal(int total) {
      this.total = total;
   }

   public int getFee() {
      return this.fee;
   }

   public void setFee(int fee) {
      this.fee = fee;
   }

   public int getSent() {
      return this.sent;
   }

   public void setSent(int sent) {
      this.sent = sent;
   }
}
