/*
 * Turns the binary file named by the first argument plus ".b" into a ".prc" script of /I_
 * commands. The script writes the data six bytes per /I_DSP line, patches in a four-byte trailer
 * holding the revision, the length and an XOR checksum, and then copies bank 7 to the requested
 * bank and checks it. The revision and bank are parsed from the second and third arguments by
 * hex.decode.
 */
package welledex;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

class upload {
 public static int bint(byte b) {
  int r;
  // Maps a signed byte to 0..255, so -1 becomes 255.
  if ((r=b)<0) r=256+r;
  return r;
 }

 public static void main(String[] args) {
  FileInputStream fis=null;
  int tot=0,n=0,i=0;
  // Reading stops once the total reaches this limit, which is 16384 by default and 0x500 for debhp
  // or debh; since the check follows each line, the total can pass it by up to five bytes.
  int tsize=16384;
  byte[] dat = new byte[6];
  if (args.length<3) {
   System.out.println("Invoke:");
   System.out.println(" Java -jar upload.jar filename revision bank");
   System.out.println("Example:");
   System.out.println(" Java -jar upload.jar debhp 76 B2");
   System.exit(1);
  }
  if (args[0].equals("debhp")) {
   tsize=0x500;
   System.out.println("0x500 for debhp");
  } else if (args[0].equals("debh")) {
   tsize=0x500;
   System.out.println("0x500 for debh");
  } 
  
  String fn = args[0]+".b";
  
  File fx=new File(fn);
  if (!fx.exists()) {
   System.out.println("can't access file - "+fn);
   System.exit(1);
  } 
  
  int rev=hex.decode(args[1], 0, 2);
  int bank=hex.decode(args[2], 0, 2);
  
  try {
   fis=new FileInputStream(fx);
  } catch (IOException e) {
   System.out.println("IOEx on file input stream - "+e.getMessage());
   System.exit(1);
  } 
  
  String fp = args[0]+".prc";
  
  textFileW cf=new textFileW();
  cf.open(fp);
  cf.putln("/I_NOP");
  cf.putln("/I_BEGIN_DSP BANK=7 OFFSET=0");
  // Generate code to load code 
  String cg="/I_DSP ";
  cf.putln("/I_ECHO_DISABLE");
 // Read file, 6 bytes at a time
  int addr=16384;
  int sum=0;
  try{ 
  while (true) {
   n=fis.read(dat);
   if (n==-1) break;
   // A short read is zero-padded to six bytes; zeros leave the XOR sum unchanged, and addr and tot
   // advance only by n.
   for (i=n;i<6;i++) {
    dat[i]=0;
   }
   String str = cg+" D=X'";
   for (i=0;i<6;i++) {
    int b=bint(dat[i]);
    sum=sum ^ b;
    str = str+hex.n8(b);
   }
   cf.putln(str+"'");
   addr+=n;
   tot+=n;
   if (tot>=tsize) break;
  } 
  cf.putln("/I_ECHO_ENABLE");
  // Patch revision, length and XOR checksum into the trailer
  dat[0]=(byte)rev;
  // Subtracting the base gives the byte count, so 1284 bytes (0x504) gives dat[1]=0x05 and
  // dat[2]=0x04.
  addr-=16384;
  dat[1]=(byte)(addr/256);
  dat[2]=(byte)addr;
  dat[3]=(byte)sum;
  String str = "/I_PATCH4 BANK=7 ADDR=X'"+hex.n16(0x7ffc)+"' D=X'";
  for (i=0;i<4;i++) {
   int b=bint(dat[i]);
   str = str+hex.n8(b);
  }
  cf.putln(str+"'");
  cf.putln("/I_BEGIN_GROUP bank=4 offset=0");
  cf.putln("/I_TO_EEPROM FROMBANK=7 TOBANK=X'"+hex.n8(bank)+"'");
  cf.putln("/I_CHK BANK=X'"+hex.n8(bank)+"' REV=X'"+hex.n8(rev)+"'");
  cf.putln("/I_END_GROUP");
  cf.putln("/I_XGROUP BANK=4 OFFSET=0");
  cf.putln("; Upload Complete!!!");
  fis.close();
  cf.close();
  } catch (IOException e) {
   System.out.println("IOEX - "+e.getMessage());
  } catch (ArrayIndexOutOfBoundsException e) {
   System.out.println("Outofbounds i="+i+" n="+n);
   System.exit(1);
  }
 }  
}
