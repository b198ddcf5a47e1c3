package play

/** Something that shows a room's chat (RoomChatController). */
interface ChatSurface
