package calriro;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * 游戏场景类
 */
public final class GameScene {
    private byte stage;      // 当前关卡索引
    private PlayerTank battle; // 玩家坦克引用
    private boolean confirmShown;
    private byte confirmChoice; // 确认项
    /**
     * Index i is the in-use flag of save slot i, stored in record ID i+2; record 1 holds these
     * three flags.
     */
    public static boolean[] flags=new boolean[3];//记录三个存档的使用情况
   
   /**
     * 从存储记录中加载三个存档的存档情况。
     */
    public static void loadSlots() {
        // Reset first so that a missing or empty store reads as "no slot used".
        flags[0]=false;
        flags[1]=false;
        flags[2]=false;
        RecordStore rs = null;
        ByteArrayInputStream bis = null;
        DataInputStream dis = null;
        try {
            rs = RecordStore.openRecordStore("TANK_GAME_SAVE24", false);
            if (rs != null && rs.getNumRecords() > 0) {
                System.out.println("读取存档使用情况！");
                // Record 1 must hold three booleans; a shorter record ends in an IOException after
                // the earlier flags were already set.
                bis = new ByteArrayInputStream(rs.getRecord(1));
                dis = new DataInputStream(bis);
                flags[0]=dis.readBoolean();
                flags[1]=dis.readBoolean();
                flags[2]=dis.readBoolean();
                System.out.println("存档使用情况："+flags[0]+" "+flags[1]+" "+flags[2]);
            }
            
        } catch (RecordStoreNotFoundException ex) {
            System.out.println("记录不存在！");
        } catch (RecordStoreException ex) {
            System.out.println("记录读取过程出错！");
        } catch (IOException ex) {
            System.out.println("数据流读取出错！");
        } finally {
            // 关闭记录存储
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (RecordStoreNotOpenException ex) {
                    System.out.println("记录不存在！");
                } catch (RecordStoreException ex) {
                    System.out.println("记录关闭失败！");
                }
            }
            // 关闭数据流
            try {
                if (dis != null) {
                    dis.close();
                }
                if (bis != null) {
                    bis.close();
                }
            } catch (IOException ex) {
                System.out.println("数据流关闭出错！");
            }
        }
    }
    /**
     * 删除指定存档。
     * @param slot
     * 存档编号取值范围为0～2。该存档对应的使用标记将设为false。
     * 注意：存档删除后三个存档还在但其中有一个没使用。
     */
    public static void deleteSlot(int slot){
        // Slots outside 0..2 are ignored without any message.
        if(slot!=0 && slot!=1 && slot!=2)
            return;        
        RecordStore rs = null;
        ByteArrayOutputStream bos = null;
        DataOutputStream dos = null;
        try {
            rs = RecordStore.openRecordStore("TANK_GAME_SAVE24", false);
            // Only the slot's flag in record 1 is cleared; its data record stays and is
            // overwritten by the next save that picks this slot. If the store does not exist,
            // opening with false throws RecordStoreNotFoundException, which is caught.
            if(rs.getNumRecords() > 0){
                bos= new ByteArrayOutputStream();
                dos=new DataOutputStream(bos);
                for(int i=0;i<3;i++){
                    if(i==slot)
                          flags[i]=false;
                    dos.writeBoolean(flags[i]);
                }
                dos.flush();
                byte result[]=bos.toByteArray();
                rs.setRecord(1, result, 0, result.length);
                System.out.println("“删除”记录！");
            }
        } catch (RecordStoreFullException ex) {
            System.out.println("存储空间已满！");
        } catch (RecordStoreNotFoundException ex) {
            System.out.println("记录不存在！");
        } catch (RecordStoreException ex) {
            System.out.println("记录读取过程出错！");
        } catch (IOException ex) {
            System.out.println("数据流读取出错！");
        } finally {
            // 关闭记录存储
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (RecordStoreNotOpenException ex) {
                    System.out.println("记录不存在！");
                } catch (RecordStoreException ex) {
                    System.out.println("记录关闭失败！");
                }
            }
            // 关闭数据流
            try {
                if (dos != null) {
                    dos.close();
                }
                if (bos != null) {
                    bos.close();
                }
            } catch (IOException ex) {
                System.out.println("数据流关闭出错！");
            }
        }
        System.out.println("成功删除存档："+slot);
    }
    /**
     * 存档
     * 数据保存次序：
     * 0.所有存档情况：boolean[3]
     * 1.升级等级数组
     * 2.经验值exp
     * 3.已累计获得的经验expGained
     * 4.下一关序号(不是当前关)  stage+1
     */
    private void saveGame(){
        RecordStore rs = null;
        ByteArrayOutputStream bos = null;
        DataOutputStream dos = null;
        int count;
        try {
            // 尝试打开记录，如果不存在则创建
            rs = RecordStore.openRecordStore("TANK_GAME_SAVE24", true);
            bos= new ByteArrayOutputStream();
            dos=new DataOutputStream(bos);
            // A fresh store gets record 1 (three false flags) first, so slot records start at ID
            // 2.
            if((count=rs.getNumRecords())==0){
                dos.writeBoolean(false);
                dos.writeBoolean(false);
                dos.writeBoolean(false);
                dos.flush();
                byte result[]=bos.toByteArray();
                rs.addRecord(result, 0, result.length);
                System.out.println("新创建第一条记录！");
            }
            int recordCount=rs.getNumRecords();
            System.out.println("当前记录条数："+recordCount);
            //重新初始化流对象
            bos= null;
            dos=null;
            bos= new ByteArrayOutputStream();
            dos=new DataOutputStream(bos);
            
            if(recordCount<4){
                boolean flag=false;
                // Reuse the lowest existing slot record (ID 2..recordCount) whose flag is false.
                for(int i=2;i<=recordCount;i++){
                    if(flags[i-2])
                        continue;
                    //flag是个标志，起阻断的作用，只使用一个存档：最先发现空存档的那个
                    dos.write(battle.upgradeLevels);
                    dos.writeInt(battle.exp);
                    dos.writeInt(battle.expGained);
                    dos.writeByte((byte)(stage+1));
                    dos.flush();
                    byte result[]=bos.toByteArray();
                    rs.setRecord(i, result, 0, result.length);
                    flag=true;
                    flags[i-2]=true;//将此存档标记为使用过
                    System.out.println("记录条数小于4，重新使用存档："+(i-2));
                    break;
                }
                //这个语句必须放在for循环的外边
                if(!flag){//已有存档，没有空存档
                    dos.write(battle.upgradeLevels);
                    dos.writeInt(battle.exp);
                    dos.writeInt(battle.expGained);
                    dos.writeByte((byte)(stage+1));
                    dos.flush();
                    byte result[]=bos.toByteArray();
                    // The new record gets ID recordCount+1, which is slot recordCount-1. For
                    // example, recordCount 2 gives record 3, which is slot 1. This relies on the
                    // store's IDs being consecutive from 1.
                    rs.addRecord(result, 0, result.length);
                    flags[recordCount+1-2]=true;//将此存档标记为使用过
                    System.out.println("记录条数小于4，创建存档："+(recordCount+1-2));
                }
            }else if(recordCount==4){//存档满了
                // All three slots are used and no new slot is added. The return still runs the
                // finally block, but it skips rewriting record 1 and setting confirmChoice.
                if(flags[0] && flags[1] && flags[2]){//都使用了才提示先删除存档
                    System.out.println("存档空间已全部使用，请先删除存档！");
                    setState((byte) 29);
                    return;
                }else{//有未使用的存档，将数据保存到第一个未使用的存档里
                    dos.write(battle.upgradeLevels);
                    dos.writeInt(battle.exp);
                    dos.writeInt(battle.expGained);
                    dos.writeByte((byte)(stage+1));
                    dos.flush();
                    byte result[]=bos.toByteArray();
                    for(int i=0;i<3;i++){
                        if(!flags[i]){
                            rs.setRecord(i+2, result, 0, result.length);
                            flags[i]=true;
                            System.out.println("记录条数等于4，重新使用存档："+i);
                            break;
                        }
                    }
                }
            }
            //写入是否使用存档的数据
            bos= null;
            dos=null;
            bos= new ByteArrayOutputStream();
            dos=new DataOutputStream(bos);
            dos.writeBoolean(flags[0]);
            dos.writeBoolean(flags[1]);
            dos.writeBoolean(flags[2]);
            System.out.println("存档使用情况："+flags[0]+" "+flags[1]+" "+flags[2]);
            dos.flush();
            byte result[]=bos.toByteArray();
            rs.setRecord(1, result, 0, result.length);
            
            System.out.println("写入记录的数据：");
            for(int i=0;i<battle.upgradeLevels.length;i++){
                System.out.print(battle.upgradeLevels[i]+" ");
            }
            System.out.println();
            System.out.println(battle.exp);
            System.out.println(battle.expGained);
            System.out.println(stage+1);
        } catch (RecordStoreFullException ex) {
            System.out.println("存储空间已满！");
        } catch (RecordStoreNotFoundException ex) {
            System.out.println("记录不存在！");
        } catch (RecordStoreException ex) {
            System.out.println("记录读取过程出错！");
        } catch (IOException ex) {
            System.out.println("数据流写入出错！");
        } finally {
            // 关闭记录存储
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (RecordStoreNotOpenException ex) {
                    System.out.println("记录不存在！");
                } catch (RecordStoreException ex) {
                    System.out.println("记录关闭失败！");
                }
            }
            // 关闭数据流
            try {
                if (dos != null) {
                    dos.close();
                }
                if (bos != null) {
                    bos.close();
                }
            } catch (IOException ex) {
                System.out.println("数据流关闭出错！");
            }
        }
        // This also runs after a caught exception, but not after the full-slots return.
        confirmChoice = 2;
        System.out.println("成功保存游戏！");
    }
}
