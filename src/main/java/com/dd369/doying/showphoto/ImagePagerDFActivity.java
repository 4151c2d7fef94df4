package com.dd369.doying.showphoto;

import com.dd369.doying.domain.HotelInfo;

import java.util.ArrayList;

/**
 * Hotel room pictures: "jddfbean" holds one list of HotelInfo per room, and like the room
 * pagers of JFActivity and JFShowActivity the seventh entry carries the room's picture.
 */
public class ImagePagerDFActivity extends ImagePagerActivity {

	@SuppressWarnings("unchecked")
	@Override
	protected void readPictures() {
		ArrayList<ArrayList<HotelInfo>> rooms = (ArrayList<ArrayList<HotelInfo>>) getIntent().getSerializableExtra("jddfbean");
		for (ArrayList<HotelInfo> room : rooms) {
			HotelInfo info = room.get(6);
			addPicture(info.PIC_URL, info.ROOM_NAME + "  " + info.ROOM_LEVEL);
		}
	}
}
