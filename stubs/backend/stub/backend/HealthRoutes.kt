// Stand-in for the service's backend (not the real server): GET /api/health, which room.Rooms reads
// to pick the room protocol (managedRooms true means protocol 2).
package stub.backend

import org.json.JSONObject

object HealthRoutes {
    fun install(server: StubServer, st: BackendState) {
        server.route("GET", "/api/health") { _, _ -> ok(JSONObject().put("ok", true).put("managedRooms", st.managedRooms)) }
    }
}
