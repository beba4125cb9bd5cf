/*
 * Shows a full-screen SMS billing prompt and, once the user confirms, sends the required number of
 * text messages while keeping a count in a record store named after the service code. startPayment
 * fetches the billing package on first use and saves it as a single record. It then reloads that
 * record through loadRecord and opens the canvas only while the stored sent count is below the
 * target derived from feecode1. The canvas owns a worker thread that drives a small state machine
 * (prompt, sending, failure, done) about ten times a second, while keyPressed changes states and
 * paint draws the current one. sendSms rewrites the same record after each successful message, and
 * exit stops the loop and restores the caller's screen.
 */
package app.sms;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public final class SmsPayCanvas extends Canvas implements Runnable {
   private String serviceCode;
   private String[] lines;
   private String message;
   
   /**
    * Messages to send in all: mode + 1 when a free code is stored, otherwise mode / 2.
    */
   private int totalCount;
   /**
    * Seeded from the stored record and raised by sendSms after each successful send, so progress
    * carries over between runs.
    */
   private int sentCount;
   
   private Font font;
   private StringBuffer textBuffer;
   /**
    * Holds the number parsed from feecode1; a value of 2 also makes the constructor wait for the
    * worker thread to finish.
    */
   private int mode;
   private int feePerMsg;
   
   /**
    * True when the record has a free code; the first message then goes to the free address, and
    * the total gains one unbilled message.
    */
   private boolean freeFirst;
   private PayRecord payRecord;
   /**
    * Index of the first wrapped line shown; paint recomputes scrollable, lineCount and pageSize
    * each frame, and keyPressed uses them to clamp this offset.
    */
   private int scrollOffset;
   private boolean scrollable;
   private int lineCount;
   private int pageSize;
   /**
    * One-shot flag that the worker consumes, so one confirm press sends at most one message.
    */
   private boolean sendPending;
   /**
    * Blocks repeated confirm presses until setState returns to state 10.
    */
   private boolean sendRequested;
   private MIDlet midlet;
   private Displayable returnScreen;
   private Thread worker;
   private boolean running;
   private int charWidth;
   private int charHeight;
   /**
    * 10 shows the prompt, 11 sends, 12 shows a failure notice, and 13 shows the done notice before
    * exiting.
    */
   private byte state;
   /**
    * Counts worker ticks since the last setState and times the failure and done screens.
    */
   private int stateTicks;
   private int width;
   private int height;
   

   /**
    * Each service code gets its own store, so each purchase keeps its own package and sent count.
    */
   private static String storeName(String code) {
      return "DOWN_JOY_PAY_16" + code;
   }

   /**
    * Uses the same target rule as startPayment, but takes it from charge. For example, charge "4"
    * with no free code gives 4/2 = 2, so two recorded sends count as paid; with a free code the
    * target is 5. A non-numeric charge makes Integer.parseInt throw NumberFormatException.
    */
   public static boolean isPaid(String serviceCode, String charge) {
	   int rmsTheMaxNumberOfSents;
      PayRecord record = loadRecord(storeName(serviceCode));
      if(record.getFreeCode() != null) {
    	  rmsTheMaxNumberOfSents = Integer.parseInt(charge) + 1; 
      } else {
    	  rmsTheMaxNumberOfSents = Integer.parseInt(charge)/2;
      }
      if(record.getSent() >= rmsTheMaxNumberOfSents) {
    	System.out.println(777777777);
        return true;
      } else {
    	System.out.println(999999999);
        return false;
      }
   }

   /**
    * The package is fetched and saved only when the store is empty, so later calls reuse the
    * stored copy and its sent count instead of fetching again.
    */
   public static void startPayment(MIDlet midlet, Displayable returnScreen, String gamecode, String channelid,
           String serviceCode, String feecode2, String feecode1) {
	System.out.println("YYYYYYYYYYYYYYYYYYYYYYYYYYYYYYY");
	   // 0. 将SMS计费包信息保存至RMS
	    RecordStore rs = null;// RMS一到三个参初始化
	    ByteArrayOutputStream os = null;
	    DataOutputStream dos = null;
	    try {
	    	// 打开记录集，不存在则创建
	        rs = RecordStore.openRecordStore(storeName(serviceCode), true);
	        if (rs != null) {
	        	//记录集里面没有数据
	            if(rs.getNumRecords() == 0) {
	            	System.out.println("保存星河短信计费包信息开始！");
	            	PayRecord record = null;
		            //1.获得计费包信息
		            try {
		            	//获取计费包信息
		            	record = PayInfoFetcher.fetch(gamecode, channelid, "00", feecode2, feecode1);
	                } catch(Exception e) {
	                	System.out.println("获取星河短信计费包信息失败！");
	                }
		            
		            //2.创建输出数据流对象
		            os = new ByteArrayOutputStream();
		            dos = new DataOutputStream(os);
		            //3.往数据流对象写入数据
		            if (record.getFreeCode() == null) { // 不送免费短信
		                dos.writeUTF("");
		            } else {
		                dos.writeUTF(record.getFreeCode());
		            }

		            if (record.getFreeText() == null) { // 不送免费短信
		                dos.writeUTF("");
		            } else {
		                dos.writeUTF(record.getFreeText());
		            }
		            // The field order here must match the read order in loadRecord and the rewrite
		            // in sendSms, because the record is a plain sequence of UTF strings and ints.
		            dos.writeUTF(record.getAddress());
		            dos.writeUTF(record.getText());
		            dos.writeUTF(record.getInfo());
		            dos.writeInt(record.getTotal());
		            dos.writeInt(record.getFee());
		            // The sent count starts at zero; sendSms later rewrites this field.
		            dos.writeInt(0); 
		            //4.把数据流对象中的数据转换成byte数组
		            byte[] data = os.toByteArray();
		            //5.把计费包信息的byte数组存储到RMS中
		            rs.addRecord(data, 0, data.length);
		            System.out.println("保存星河短信计费包信息完成！");
	            }
	        }
	    }catch(RecordStoreFullException e) {
	    	System.out.println("存储空间已满！");
	    } catch(RecordStoreNotFoundException e) {
	    	System.out.println("记录不存在！");
	    } catch (RecordStoreException e) {
	    	System.out.println("记录存储过程出错！");
	    } catch (IOException e) {
	    	System.out.println("数据流写入出错！");
	    } finally {
	        try {
	            if (rs != null) {
	                rs.closeRecordStore();// finally块中关闭记录集
	            }
	        } catch (RecordStoreNotOpenException e) {
	        	System.out.println("记录不存在！");
	        } catch (RecordStoreException e) {
	        	System.out.println("记录关闭失败！");
	        }
	        try {
	            if (dos != null) {
	                dos.close();// finally块中关闭数据输出流
	            }
	            if (os != null) {
	                os.close();// finally块中关闭字节输出流
	            }
	        } catch (IOException e) {
	        	System.out.println("数据流关闭出错！");
	        }
	    }
	    //6.判断是否需要发送短信
		PayRecord record = loadRecord(storeName(serviceCode));
		int rmsTheMaxNumberOfSents;
		// Same rule as isPaid and the constructor's totalCount. For example, feecode1 "4" gives 5
		// with a free code and 2 without.
		if(record.getFreeCode() != null) {
			rmsTheMaxNumberOfSents = Integer.parseInt(feecode1) + 1;
		} else {
	    	rmsTheMaxNumberOfSents = Integer.parseInt(feecode1)/2;
	    }
		//7.判断短信发送数是否已经大于最大发送数
		if (record.getSent() >= rmsTheMaxNumberOfSents) {
			System.out.println("333333333");
	        return;
	    }
	   
		// The constructor displays the canvas and starts its thread itself, so the new instance
		// needs no reference here.
		new SmsPayCanvas(midlet, returnScreen, record, serviceCode,
	    		Integer.parseInt(feecode1));
	    System.out.println("111111111");
   }

    /**从RMS读取计费包信息*/
	private static PayRecord loadRecord(String storeName) {
		 RecordStore rs = null;
		    ByteArrayInputStream bais = null;
		    DataInputStream dis = null;
		    PayRecord record = new PayRecord();

		    try {
		    	// 打开短信计费包信息表
		        rs = RecordStore.openRecordStore(storeName, false);
		        if (rs != null) {
		        	// 短信计费包信息表不为空表
		            if(rs.getNumRecords() != 0) {
		            	// 根据记录id(类似于数据表的主码) 获取对应的byte数组
		            	bais = new ByteArrayInputStream(rs.getRecord(1));
			            dis = new DataInputStream(bais);
			            // 获取短信计费包信息---免费短信代码
		                String freeCode = dis.readUTF();
		                // The empty string maps back to null, so callers test getFreeCode() !=
		                // null to choose the free-message path.
		                if("".equals(freeCode)) {
		                	// 设置免费短信代码为null
		                    record.setFreeCode(null);
		                } else {
		                    record.setFreeCode(freeCode);
		                }
		                // 获取短信计费包信息---免费短信内容
		                String freeText = dis.readUTF();
		                if("".equals(freeText)) {
		                    record.setFreeText(null);
		                } else {
		                    record.setFreeText(freeText);
		                }
		                record.setAddress(dis.readUTF());
		                record.setText(dis.readUTF());
		                record.setInfo(dis.readUTF());
		                record.setTotal(dis.readInt());
		                record.setFee(dis.readInt());
		                record.setSent(dis.readInt());
		            }
		        }
		    } catch (RecordStoreFullException e) {
		        System.out.println("存储空间已满！");
		    } catch(RecordStoreNotFoundException e) {
		    	System.out.println("记录不存在！");
		    } catch (RecordStoreException e) {
		    	System.out.println("记录读取过程出错！");
		    } catch (IOException e) {
		    	System.out.println("数据流读取出错！");
		    } finally {
		        try {
		            if (rs != null) {
		                rs.closeRecordStore();// finally块中关闭记录集
		            }
		        } catch (RecordStoreNotOpenException e) {
		        	System.out.println("记录不存在！");
		        } catch (RecordStoreException e) {
		        	System.out.println("记录关闭失败！");
		        }
		        try {
		            if (dis != null) {
		                dis.close();// finally块中关闭数据输入流
		            }
		            if (bais != null) {
		                bais.close();// finally块中关闭字节输入流
		            }
		        } catch (IOException e) {
		        	System.out.println("数据流关闭出错！");
		        }
		    }
		    System.out.println("-----------------------------------");
		    System.out.println(record.getFreeCode());
		    System.out.println(record.getFreeText());
		    System.out.println(record.getAddress());
		    System.out.println(record.getText());
		    System.out.println(record.getInfo());
		    System.out.println(record.getTotal());
		    System.out.println(record.getFee());
		    System.out.println(record.getSent());
		    System.out.println("-----------------------------------");
		    return record;
	}
	
	   /**
	    * Removes the stored package and sent count, so the next startPayment fetches a new package
	    * and starts again from zero sent.
	    */
	   public static void deleteStore(String serviceCode) {
	      try {
	         RecordStore.deleteRecordStore(storeName(serviceCode));
	         System.out.println("删除RMS：" + storeName(serviceCode));
	      } catch(RecordStoreNotFoundException e) {
	    	 System.out.println("没有找到RMS！");
	      } catch(RecordStoreException e) {
	    	 System.out.println("RMS删除错误！");
	      }
	   }
	   
   /**
    * Computes the message total and the fixed part of the prompt text, shows the canvas, and
    * starts the worker thread.
    */
   private SmsPayCanvas(MIDlet midlet, Displayable returnScreen, PayRecord payRecord,
           String serviceCode, int number) {
      this.midlet = midlet;
      this.returnScreen = returnScreen;
      this.payRecord = payRecord;
      this.setFullScreenMode(true);
      this.width = this.getWidth();
      this.height = this.getHeight();
      this.serviceCode = serviceCode;
      this.sentCount = payRecord.getSent();
      this.feePerMsg = payRecord.getFee();
      
      //根据字段值对rmsTheMaxNumberOfSents赋值
      this.mode = number;
      this.freeFirst = false;
      if(payRecord.getFreeCode() != null) {
         this.freeFirst = true;
         System.out.println("1元精确指令!");
      }
      // For example, number 4 gives 5 messages with a free code (the first unbilled) and 2
      // messages without one.
      if(this.freeFirst) {
         this.totalCount = this.mode + 1;
      } else {
         this.totalCount = this.mode / 2;
      }

      this.font = Font.getFont(0, 0, 8);
      this.charWidth = this.font.stringWidth("好");
      this.charHeight = this.font.getHeight();
      if(this.textBuffer == null) {
         this.textBuffer = new StringBuffer();
      }

      this.textBuffer.delete(0, this.textBuffer.length());
      // 激活所需道具功能
      this.textBuffer.append("短信点播，您将");
      // Picks the item phrase from the service code; any code other than the four listed adds
      // nothing.
      this.textBuffer.append(serviceCode.equals("00") ? "激活全部关卡":(serviceCode.equals("01") ? "复活生命":(serviceCode.equals("02") ? "激活存档" : (serviceCode.equals("03") ? "购买经验2000":"")))); 
      this.textBuffer.append("，信息费");
      // 每条信息费
      this.textBuffer.append(this.feePerMsg);  
      this.textBuffer.append("元/条，共");
      // 短信总条数
      this.textBuffer.append(this.totalCount);    
      this.textBuffer.append("条，合计");
      // The free message is not billed. For example, fee 2 with 5 messages gives (5 - 1) * 2 = 8;
      // without a free code and 2 messages it gives 4.
      if(this.freeFirst) {
         this.textBuffer.append((this.totalCount - 1) * this.feePerMsg);
      } else {
         this.textBuffer.append(this.totalCount * this.feePerMsg);
      }

      this.textBuffer.append("元，不含通信费。客服电话：");
      this.textBuffer.append("010-12345678");
      this.textBuffer.append("。\n");
      this.textBuffer.append(payRecord.getInfo());
      this.textBuffer.append("\n");
      // 已经发送的条数
      this.textBuffer.append("您已经发送");

      // The saved text ends just before the sent count, which paint appends fresh on each frame.
      this.message = this.textBuffer.toString();
      this.textBuffer.delete(0, this.textBuffer.length());
      // Starts at the prompt, which also clears sendRequested.
      this.setState((byte)10);
      //在当前显示板上显示该画布
      Display.getDisplay(midlet).setCurrent(this);
      System.out.println("XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX");
      this.running = true;
      // 计费画面布线程
      if(this.worker == null) {
         this.worker = new Thread(this);
      }
      // 计费画面线程启动
      this.worker.start();
      // With mode 2 the calling thread blocks here until exit stops the worker, so startPayment
      // returns only after the whole flow ends.
      if(this.mode == 2) {
         // 等待计费画面线程结束
         try {
            this.worker.join();
         } catch(InterruptedException e) {
            e.printStackTrace();
         }
      }

   }

   public final void run() {
      try {
         // Each pass runs one step of the current state, then repaints and sleeps so the pass
         // takes about 100 ms.
         while(this.running) {
            long t = System.currentTimeMillis();
            switch(this.state) {
            case 10:
               break;
            case 11:
               // Clearing the flag first means one confirm press yields one send; sendSms then
               // returns to state 10, so each further message needs another press.
               if(this.sendPending) {
                  this.sendPending = false;
                  if(this.sentCount < this.totalCount) {
                     // Only the first message of the sequence goes to the free code when one
                     // exists; every later message uses the billed address and text.
                     if(this.sentCount == 0) {
                        if(this.freeFirst) {
                           this.sendSms(this.payRecord.getFreeCode(), this.payRecord.getFreeText());
                        } else {
                           this.sendSms(this.payRecord.getAddress(), this.payRecord.getText());
                        }
                     } else {
                        this.sendSms(this.payRecord.getAddress(), this.payRecord.getText());
                     }
                  } else {
                     // Reached only when a send was requested after the total was already met; the
                     // flow simply closes.
                     this.exit();
                  }
               }
            	break;
            case 12:
            	++ this.stateTicks;
            	// More than 20 ticks of at least 100 ms keeps the failure notice up for just over
            	// two seconds, then the prompt returns so the user can retry.
            	if(this.stateTicks > 20) {
            		this.setState((byte)10);
            	}
            	break;
            case 13:
            	++ this.stateTicks;
            	// The done notice stays for six ticks, about 0.6 s, before the canvas exits.
            	if(this.stateTicks > 5) {
            		this.exit();
            	}
            }

            this.repaint();
            this.serviceRepaints();
            long now;
            // Sleeps for the rest of the 100 ms frame. For example, a pass that took 30 ms sleeps
            // for 70 ms, and a pass that took 100 ms or more does not sleep.
            if((now = System.currentTimeMillis()) - t < 100L) {
               try {
                  Thread.sleep(100L - now + t);
               } catch(InterruptedException e) {
               }
            }
         }
      } catch(Exception e) {
         e.printStackTrace();
      }

   }

   protected final void paint(Graphics g) {
      g.setColor(0);
      g.fillRect(0, 0, this.width, this.height);
      int x = this.width >> 1;
      switch(this.state) {
      // The prompt is rebuilt on every frame so the sent and remaining counts follow sentCount
      // immediately after each send.
      case 10: // 激活精确指令计费画面
    	  //初始化字符串缓冲指针
          this.textBuffer.delete(0, this.textBuffer.length());
          //上面设定的显示字符串
          this.textBuffer.append(this.message);
          //追加已经发送成功条数到缓冲
          this.textBuffer.append(this.sentCount);
          this.textBuffer.append("条短信，还需发送");
          this.textBuffer.append(this.totalCount - this.sentCount);
          if(this.freeFirst) 
        	  this.textBuffer.append("条短信，第一条免费短信是用来接收免费游戏信息。");
          else 
        	  this.textBuffer.append("条短信。");

          this.textBuffer.append("\n");
          this.lines = TextWrapper.wrap(this.textBuffer.toString(), this.font, this.width - 10);
          this.lineCount = this.lines.length;
          int lineHeight = this.charHeight + 2;
          // Reserves one row for the hint and softkey labels. For example, height 320 with
          // charHeight 16 gives lineHeight 18, and 320 / 18 - 1 = 16 visible lines.
          this.pageSize = this.height / lineHeight - 1;
          this.scrollable = false;
          if(this.lines.length > this.pageSize) {
             this.scrollable = true;
             g.setColor(65280);
             if(this.scrollOffset > 0) {
                g.drawString("按上", (this.width - (this.charWidth << 1)) / 2, this.height - this.charHeight, 0);
             } else {
                g.drawString("按下", (this.width - (this.charWidth << 1)) / 2, this.height - this.charHeight, 0);
             }
          } else {
             // When everything fits, pageSize shrinks to the line count so the loop below stays
             // inside the lines array.
             this.pageSize = this.lines.length;
          }

          // The clip keeps wrapped text out of the bottom row used by the labels.
          g.setClip(0, 0, this.width, this.pageSize * lineHeight + 5);

          for(int i = 0; i < this.pageSize; ++i) {
             Font f = this.font;
             // Stays in range while scrollOffset is at most lineCount - pageSize, which keyPressed
             // enforces.
             String s = this.lines[this.scrollOffset + i];
             int anchor = 20;
             int x1 = 5;
             int y = i * lineHeight + 5;
             int topColor = 1472742;
             int bottomColor = 9633782;
             int highlightWidth = 1;
             Font font = f;
             Graphics g1 = g;
             g.setFont(font);
             // Drawing the line four times, shifted one pixel each way in one colour, then once in
             // place in another colour gives outlined text.
             g1.setColor(topColor);
             g1.drawString(s, x1 - 1, y, anchor);
             g1.drawString(s, x1 + 1, y, anchor);
             g1.drawString(s, x1, y - 1, anchor);
             g1.drawString(s, x1, y + 1, anchor);
             g1.setColor(bottomColor);
             g1.drawString(s, x1, y, anchor);
          }

          g.setClip(0, 0, this.width, this.height);
          g.setColor(16711680);
          int softkeyTextY = this.height - this.charHeight - 2;
          g.drawString("确定", 2, softkeyTextY, 0);
          // The right label is placed using twice the width of one wide character, which fits a
          // two-character label.
          g.drawString("退出", this.width - (this.charWidth << 1) - 2, softkeyTextY, 0);
          return;
      case 11:
    	  g.setColor(16711680);
          g.drawString("正在发送信息...", x, this.height - 40, 33);
          return;
      case 12:
    	  g.setColor(16711680);
          g.drawString("【信息发送失败】", x, 88, 33);
          g.drawString("【稍候可重新发送】", x, 118, 33);
          return;
      case 13:
    	  g.setColor(16711680);
          g.drawString("您已获取服务!", x, this.height - 40, 33);
          return;
      }

   }

   /**
    * 重载keyPressed方法
    */
   public final void keyPressed(int keyCode) {
      // Keys act only at the prompt; presses during sending, failure or done screens are ignored.
      if(this.state == 10) {
         if(keyCode == -6) {// Soft1->确定键
            // sendRequested stays set until setState(10), so a second press cannot queue another
            // send while one is in progress.
            if(!this.sendRequested) {
               this.sendRequested = true;
               this.sendPending = true;
               this.setState((byte)11);
            }

            return;
         }

         if(keyCode == -7) {// Soft2 -> 返回键
            this.exit();
            return;
         }

         if((keyCode == 50 || keyCode == -1)) { 
            // Up arrow key
                        if(this.scrollable) {
               --this.scrollOffset;
               if(this.scrollOffset < 0) {
                  this.scrollOffset = 0;
               }
            }
         } else if((keyCode == 56 || keyCode == -2)){
            // Down arrow key
                        if(this.scrollable) {
               ++this.scrollOffset;
               // Clamps the offset so the last page ends on the last line. For example, lineCount
               // 20 and pageSize 16 cap the offset at 4.
               if(this.scrollOffset + this.pageSize >= this.lineCount) {
                  this.scrollOffset = this.lineCount - this.pageSize;
               }
            }
         }
      }

   }

   /**
    * Resetting stateTicks makes the timed states count from entry; entering state 10 re-arms the
    * confirm key.
    */
   private void setState(byte state) {
	   this.state = state;
	   switch(state) {
		   case 10:
			   this.sendRequested = false;
			   break;
		   default:
			   break;
	   }
	   this.stateTicks = 0;
   }

   /**
    * Called from the worker in states 11 and 13 and from the cancel key. Clearing running ends the
    * run loop at its next check, and the caller's screen is shown again.
    */
   private void exit() {
	System.out.println("的的的的的");
    this.running = false;
    this.worker = null;
    Display.getDisplay(this.midlet).setCurrent(this.returnScreen);
    this.serviceCode = null; 
    this.lines = null;
    this.message = null;
    this.payRecord = null;
    this.font = null;
    this.textBuffer = null;
   }

   private void sendSms(String address, String body) {
      String urlStr = "sms://" + address;
      MessageConnection conn = null;
      try {
         conn = (MessageConnection)Connector.open(urlStr);
         TextMessage msg = (TextMessage)conn.newMessage("text");
         msg.setPayloadText(body);
         MessageConnection connection = (MessageConnection)conn;
         connection.send(msg);
         //计费信息表 已发送条数+1
         ++this.sentCount;
         this.payRecord.setSent(this.sentCount);
         System.out.println("ddddd" + storeName(serviceCode));
         String storeName = storeName(this.serviceCode);
         //payRecord 里面保存着计费包信息
         PayRecord record = this.payRecord;
         
         // 更新RMS信息
         RecordStore rs = null;// RMS一到三个参初始化
         ByteArrayOutputStream os = null;
         DataOutputStream dos = null;
         try {
         	// 打开记录集，不存在则创建
             rs = RecordStore.openRecordStore(storeName, true);
             if (rs != null) {
             	//记录集里面有数据
                 if(rs.getNumRecords() != 0) {
                	System.out.println("更新星河短代信息开始！");
                    //2.创建输出数据流对象
                    os = new ByteArrayOutputStream();
                    dos = new DataOutputStream(os);
                    //3.往数据流对象写入数据
                    if (record.getFreeCode() == null) { // 不送免费短信
                        dos.writeUTF("");
                    } else {
                        dos.writeUTF(record.getFreeCode());
                    }

                    if (record.getFreeText() == null) { // 不送免费短信
                        dos.writeUTF("");
                    } else {
                        dos.writeUTF(record.getFreeText());
                    }
                    dos.writeUTF(record.getAddress());
                    dos.writeUTF(record.getText());
                    dos.writeUTF(record.getInfo());
                    dos.writeInt(record.getTotal());
                    dos.writeInt(record.getFee());
                    dos.writeInt(record.getSent()); 
                    //4.把数据流对象中的数据转换成byte数组
                    byte[] data = os.toByteArray();
                    //5.把计费包信息的byte数组存储到RMS中
                    rs.setRecord(1, data, 0, data.length);// 更新id为1的记录
                    System.out.println("更新星河短代信息完成！");
                 }
             } 
         } catch(RecordStoreFullException e) {
         	System.out.println("存储空间已满！");
         } catch(RecordStoreNotFoundException e) {
         	System.out.println("记录不存在！");
         } catch (RecordStoreException e) {
         	System.out.println("记录存储过程出错！");
         } catch (IOException e) {
         	System.out.println("数据流写入出错！");
         } finally {
             try {
                 if (rs != null) {
                     rs.closeRecordStore();// finally块中关闭记录集
                 }
             } catch (RecordStoreNotOpenException e) {
             	System.out.println("记录不存在！");
             } catch (RecordStoreException e) {
             	System.out.println("记录关闭失败！");
             }
             try {
                 if (dos != null) {
                     dos.close();// finally块中关闭数据输出流
                 }
                 if (os != null) {
                     os.close();// finally块中关闭字节输出流
                 }
             } catch (IOException e) {
             	System.out.println("数据流关闭出错！");
             }
         }
         
      } catch(Exception e) {
         System.out.println("短信发送失败！");
         // A failure thrown by the send itself happens before the count is raised, so the retry
         // after the failure screen sends the same message again.
         this.setState((byte)12);
         return;
      } finally {
         if(conn != null) {
            try {
               conn.close();
            } catch(IOException e) {
            }
         }

      }

      // After success the canvas returns to the prompt if messages remain, so each message needs
      // its own confirm; otherwise the done state exits shortly after.
      if(this.sentCount < this.totalCount) {
         this.setState((byte)10);
      } else {
    	 System.out.println("PPPPPPP");
         this.setState((byte)13);
      }

   }
}
