/*
 * Rewrites a fingerprint minutiae template so it keeps only its highest-quality minutiae. The
 * FMRecord constructor parses the input into a header, a view header and a minutiae list.
 * ConvertFMRecordToByte then clamps the requested count, sorts that list by quality and writes a
 * new array with the same header fields, a recomputed length and the chosen minutiae.
 * ReduceMinutiaeCount chains the two on a fresh FMRecord each call, so no state carries over
 * between calls.
 */
package com.pelderex.biometric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ReduceMinutiae {

	public ReduceMinutiae() {
	}
	/**
	 * Parses the template and rewrites it keeping at most Reducecount minutiae; 0 keeps all of
	 * them.
	 */
	public byte[] ReduceMinutiaeCount(byte[] template,int Reducecount)
	{
		FMRecord fmrecord=new FMRecord(template);
		return fmrecord.ConvertFMRecordToByte(Reducecount);
		
	}
	 class FMRecord
	{
		 /**
		  * Header fields are kept as raw bytes and written back unchanged, except the record
		  * length, which is recomputed.
		  */
		 FMHeader header =new FMHeader();
		 FMViewHeader viewheader=new FMViewHeader();
		/**
		 * Reads a fixed 28-byte prefix (24 header bytes, then 4 view header bytes) followed by 6
		 * bytes per minutia; an input shorter than its count byte implies makes a copy or index
		 * step throw.
		 */
		protected FMRecord(byte[] data) {
			int pos = 0;
			System.arraycopy(data,pos, header.byFormatIdentifier, 0,4);
			pos+=4;
			System.arraycopy(data,pos, header.byVersion, 0,4);
			pos+=4;
			System.arraycopy(data,pos, header.byLengthofRecord, 0,4);
			pos+=4;
			header.bycaptureequimentcertificate=data[pos];
			pos+=1;
			header.bycapturedevicetype=data[pos];
			pos+=1;
			System.arraycopy(data,pos, header.byImageSizeinX, 0,2);
			pos+=2;
			System.arraycopy(data,pos, header.byImagesizeinY, 0,2);
			pos+=2;
			System.arraycopy(data,pos, header.byxresolution, 0,2);
			pos+=2;
			System.arraycopy(data,pos, header.byyresolution, 0,2);
			pos+=2;
			header.bynofingerview=data[pos];
			pos+=1;
			header.byreserved=data[pos];
			pos+=1;
			viewheader.byFingerPosition=data[pos];
			pos+=1;
			viewheader.byViewNumber_ImpressionType=data[pos];
			pos+=1;
			viewheader.byfingerquality=data[pos];
			pos+=1;
			viewheader.bynoofminutiae=data[pos];
			pos+=1;
			// The count byte is read unsigned, so counts from 128 to 255 are kept as they are.
			int count=viewheader.bynoofminutiae & 0xff;
			viewheader.minutiaeList=new ArrayList<FMViewHeader.FMMinutiae>();
			for(int i=0;i<count;i++)
			{
				FMViewHeader.FMMinutiae fmminutiae=viewheader.new FMMinutiae();
				System.arraycopy(data,pos, fmminutiae.byxposition, 0,2);
				pos+=2;
				System.arraycopy(data,pos, fmminutiae.byyposition, 0,2);
				pos+=2;
				fmminutiae.byTheata=data[pos];
			pos+=1;
				fmminutiae.byQuality=data[pos];
			pos+=1;
			viewheader.minutiaeList.add(fmminutiae);
			}
		}
		
		public byte[] ConvertFMRecordToByte(int Reducecount)
		{
			java.nio.ByteBuffer b;
			int count=viewheader.bynoofminutiae & 0xff;
			int size1=0;
			// A request of 0, or one above the stored count, becomes the stored count, so the
			// output never claims more minutiae than were parsed.
			if(Reducecount==0)	Reducecount=count;
			if( count < Reducecount)
			Reducecount = count;
			int pos = 0;
			byte[] data = null;
			// For example, 40 minutiae reduced to 20 gives 28 + 6 * 20 + 2 = 150 bytes.
			size1=28+6 * Reducecount + 2;
			data=new byte[size1];
			System.arraycopy(header.byFormatIdentifier, 0,data, pos, 4);
			pos+=4;
			System.arraycopy(header.byVersion, 0,data, pos, 4);
			pos+=4;
		
			// ByteBuffer writes big-endian by default, so the length goes out most significant
			// byte first; the stored header array is replaced, not patched.
			b = java.nio.ByteBuffer.allocate(4);
			b.putInt(size1);
			header.byLengthofRecord=b.array();
			
			System.arraycopy(header.byLengthofRecord, 0,data, pos, 4);
			pos+=4;
			data[pos]=header.bycaptureequimentcertificate;
			pos+=1;
			data[pos]=header.bycapturedevicetype;
			pos+=1;
			System.arraycopy(header.byImageSizeinX, 0,data, pos, 2);
			pos+=2;
			System.arraycopy(header.byImagesizeinY, 0,data, pos, 2);
			pos+=2;
			System.arraycopy(header.byxresolution, 0,data, pos, 2);
			pos+=2;
			System.arraycopy(header.byyresolution, 0,data, pos, 2);
			pos+=2;
			data[pos]=header.bynofingerview;
			pos+=1;
			data[pos]=header.byreserved;
			pos+=1;
			data[pos]=viewheader.byFingerPosition;
			pos+=1;
			data[pos]=viewheader.byViewNumber_ImpressionType;
			pos+=1;
			data[pos]=viewheader.byfingerquality;
			pos+=1;
			data[pos]=(byte)Reducecount;
			pos+=1;
			
			
			//Sort by quality and keep the highest-quality minutiae
			Collections.sort(viewheader.minutiaeList, new CustomComparator());
			int ReduceMinutiaecount=Reducecount;
			// After the ascending sort the best minutiae sit at the end, so copying runs from the
			// last index downward; with 40 minutiae and 20 kept, indices 39 down to 20 are
			// written.
			int  minutiaIndex= ((viewheader.bynoofminutiae & 0xff) -1);
			for(int k=0;k<ReduceMinutiaecount;k++)
			{
				if(minutiaIndex<0)break;
				
				System.arraycopy(viewheader.minutiaeList.get(minutiaIndex).byxposition, 0,data, pos, 2);
				pos+=2;
				
				System.arraycopy(viewheader.minutiaeList.get(minutiaIndex).byyposition, 0,data, pos, 2);
				pos+=2;
				
				data[pos]=viewheader.minutiaeList.get(minutiaIndex).byTheata;
				pos+=1;
				data[pos]=viewheader.minutiaeList.get(minutiaIndex).byQuality;
				pos+=1;
				--minutiaIndex;
			}
			// Only the first trailing byte is written here; the final trailing byte stays zero
			// because new arrays start zeroed.
			data[pos]=0;
			
			return data;
		}
	    /**
	     * Orders minutiae by quality byte, ascending; Java compares bytes as signed, so a quality
	     * of 0x80 or above counts as negative and sorts before 0.
	     */
	    class CustomComparator implements Comparator<FMViewHeader.FMMinutiae> {
	        @Override
	        public int compare(FMViewHeader.FMMinutiae o1, FMViewHeader.FMMinutiae o2) {
	        	if(o1==null || o2==null) return -1;
	        	try
	        	{
	        		if(o1.byQuality < o2.byQuality) return -1;
	        		if(o1.byQuality > o2.byQuality) return 1;
	        		if(o1.byQuality == o2.byQuality) return 0;
	        	 }catch(Exception err){
	        		 return -1;
	        	 }
				return -1;
			}
	    }
		
		class FMViewHeader
		{
			byte byFingerPosition;
			byte byViewNumber_ImpressionType;
			byte byfingerquality;
			/**
			 * Stored as a raw byte; readers mask it with 0xff to get 0 to 255.
			 */
			byte bynoofminutiae;
			List<FMMinutiae> minutiaeList;
		
			/**
			 * One minutia as its raw 6 bytes: two 2-byte positions, an angle byte and a quality
			 * byte.
			 */
			public class FMMinutiae{
				byte[] byxposition=new byte[2];
				byte[] byyposition=new byte[2];
				byte  byTheata;
				byte  byQuality;
				}
		}
		class FMHeader
		{
			byte[] byFormatIdentifier=new byte[4];
			byte[] byVersion=new byte[4];
			byte[] byLengthofRecord=new byte[4];
			byte bycaptureequimentcertificate;
			byte bycapturedevicetype;
			byte[] byImageSizeinX=new byte[2];
			byte[] byImagesizeinY=new byte[2];
			byte[] byxresolution=new byte[2];
			byte[] byyresolution=new byte[2];
			byte bynofingerview;
			byte byreserved;
			
		}
		
	}

}
